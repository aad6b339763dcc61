/*
 * Binds country entries to list rows and builds an index from first letters to list positions for
 * the letter bar. The constructor walks the list once and compares each row's first letter with
 * the previous row's. Each change of letter starts a group and is recorded in alphaIndexer and
 * sections. getView repeats the same comparison so that only the first row of each group shows a
 * letter header. Each letter therefore appears as one group only if the list is ordered by that
 * letter. Row clicks cast the context to FundCountryListActivity, so the adapter must be created
 * with that activity as its context.
 */
package com.jalvadex.user.helper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvadex.common.pojo.CountryCodePOJO;
import com.jalvadex.common.utils.DigitUtil;
import com.jalvadex.user.R;
import com.jalvadex.user.helper.FundCountryListActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 国家/地区列表
 */
public class CountryAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CountryCodePOJO.DataBean> list;
    private Map<String,Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置
    private String[] sections;//存放存在的汉语拼音首字母
    private boolean isChanese;

    public CountryAdapter(Context context, List<CountryCodePOJO.DataBean> list, boolean isChanese) {
        this.context = context;
        this.isChanese = isChanese;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        alphaIndexer = new HashMap<>();
        // Sized to the whole list, but a slot is filled only at the start of a group; all other
        // slots stay null.
        sections = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            //当前汉语拼音首字母
            String currentStr ;
            //上一个汉语拼音首字母，如果不存在为“ ”
            String previewStr;
            if (isChanese){
                 currentStr= DigitUtil.getPinYinFirst(list.get(i).getCnName());
                 // Row 0 has no predecessor, so it is compared against a single space instead.
                 previewStr = ( i-1) >= 0 ? DigitUtil.getPinYinFirst(list.get(i - 1).getCnName()) : " ";

            }else {
                 currentStr= DigitUtil.getWordFirst(list.get(i).getEnName());
                 previewStr = (i - 1) >= 0 ? DigitUtil.getWordFirst(list.get(i - 1).getEnName()) : " ";
            }
            // Example: if getWordFirst gives A, A, B for three rows, groups start at 0 and 2,
            // giving alphaIndexer {A=0, B=2} and sections [A, null, B]. If a letter reappears
            // later in the list, put overwrites its entry with the later start.
            if (!previewStr.equals(currentStr)) {
                String name;
                if (isChanese){
                    // Recomputes the same value as currentStr for this row.
                    name = DigitUtil.getPinYinFirst(list.get(i).getCnName());
                }else {
                    name = DigitUtil.getWordFirst(list.get(i).getEnName());
                }
                alphaIndexer.put(name, i);
                sections[i] = name;
            }
        }
    }
    public Map<String,Integer> getCityMap(){
        return alphaIndexer;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so ids change whenever the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so root layout params from the XML are not applied.
            convertView = inflater.inflate(R.layout.item_city, null);
            holder = new ViewHolder();
            holder.alpha = (TextView) convertView
                    .findViewById(R.id.item_city_alpha);
            holder.name = (TextView) convertView
                    .findViewById(R.id.item_city_name);
            holder.rl_item=(RelativeLayout)convertView.findViewById(R.id.rl_item);
            holder.code=(TextView)convertView.findViewById(R.id.item_city_code);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses its cached holder instead of searching for its views again.
            holder = (ViewHolder) convertView.getTag();
        }
        String currentStr;
        String previewStr;
        if (isChanese){
            currentStr = DigitUtil.getPinYinFirst(list.get(position).getCnName());
            previewStr = (position - 1) >= 0 ? DigitUtil.getPinYinFirst(list.get(position - 1).getCnName()) : " ";
            holder.name.setText(list.get(position).getCnName());

        }else {
            currentStr = DigitUtil.getWordFirst(list.get(position).getEnName());
             previewStr = (position - 1) >= 0 ? DigitUtil.getWordFirst(list.get(position - 1).getEnName()) : " ";
            holder.name.setText(list.get(position).getEnName());
        }
        // The area code is displayed with a leading "+".
        holder.code.setText("+"+list.get(position).getAreaCode());
        // Visibility is set in both branches because a recycled row may still show the header from
        // its previous position.
        if (!previewStr.equals(currentStr)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(currentStr);
        } else {
            holder.alpha.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind so that a recycled row reports its current
        // position, not the one it was first created for.
        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FundCountryListActivity)context).setItemClick(list.get(position));

            }
        });
        return convertView;
    }
    /**
     * Caches the row's child views on the row's tag so getView looks them up only once per
     * inflated row.
     */
    private class ViewHolder {
        TextView alpha;
        TextView name;
        TextView code;
        RelativeLayout rl_item;

    }
}
