// Stand-in for the screens behind routes that other parts bring in: a log of every ARouter navigation the
// app asks for (a PretreatmentService put into ARouter's table at run time). It records each postcard,
// path and extras, and lets the navigation go on unchanged.
package com.jalvadex.standin;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.service.PretreatmentService;
import com.jalvadex.common.network.bean.DeviceItem;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RouteLog implements PretreatmentService {

    private static final String PATH = "/standin/routeLog";
    public static final List<Postcard> requests = new CopyOnWriteArrayList<>();

    /** Puts the log into ARouter's table of services (again after the router was destroyed). */
    @SuppressWarnings("unchecked")
    public static void install() {
        try {
            Class<?> warehouse = Class.forName("com.alibaba.android.arouter.core.Warehouse");
            Field index = warehouse.getDeclaredField("providersIndex");
            Field routes = warehouse.getDeclaredField("routes");
            index.setAccessible(true);
            routes.setAccessible(true);
            RouteMeta meta = RouteMeta.build(RouteType.PROVIDER, RouteLog.class, PATH, "standin", null, -1, Integer.MIN_VALUE);
            ((Map<String, RouteMeta>) index.get(null)).put(PretreatmentService.class.getName(), meta);
            ((Map<String, RouteMeta>) routes.get(null)).put(PATH, meta);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last navigation asked for to this path, or null. */
    public static Postcard last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).getPath().equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onPretreatment(Context context, Postcard postcard) {
        requests.add(postcard);
        StringBuilder extras = new StringBuilder();
        for (String key : postcard.getExtras().keySet()) {
            Object value = postcard.getExtras().get(key);
            if (value instanceof DeviceItem) {
                value = "DeviceItem " + ((DeviceItem) value).deviceSn;
            }
            extras.append(extras.length() == 0 ? "" : ", ").append(key).append('=').append(value);
        }
        System.out.println("[route] " + postcard.getPath() + " {" + extras + "}");
        return true;
    }

    @Override
    public void init(Context context) {
    }
}
