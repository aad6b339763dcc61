// Stand-in for TelegramGallery (com.tangxiaolv.telegramgallery, not served by Maven here): only the members this app calls.
package com.tangxiaolv.telegramgallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the device's images (MediaStore; when it has none, the app's Pictures folder) with check
 * boxes, newest first, allowing at most the configured number of picks. The OK button returns the
 * checked file paths as the ArrayList<String> extra "PHOTOS" with RESULT_OK.
 */
public class GalleryActivity extends Activity {
    private static final String EXTRA_PHOTOS = "PHOTOS";
    private static final String EXTRA_CONFIG = "GALLERY_CONFIG";

    private final List<String> paths = new ArrayList<>();
    private GalleryConfig config;
    private ListView listView;

    public static void openActivity(Activity activity, int requestCode, GalleryConfig config) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (GalleryConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null) {
            config = new GalleryConfig.Build().build();
        }
        if (config.getHintOfPick() != null) {
            setTitle(config.getHintOfPick());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (config.getHintOfPick() != null) {
            TextView hint = new TextView(this);
            hint.setText(config.getHintOfPick());
            root.addView(hint);
        }
        listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setChoiceMode(config.isSinglePhoto() ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setId(android.R.id.button1);
        root.addView(done);
        setContentView(root);

        loadPaths();
        // Rows here are the bare file paths in a text list with check boxes, whereas the library
        // shows the pictures as thumbnails in an album grid.
        listView.setAdapter(new ArrayAdapter<>(this,
                config.isSinglePhoto() ? android.R.layout.simple_list_item_single_choice
                        : android.R.layout.simple_list_item_multiple_choice, paths));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.isItemChecked(position) && checkedPaths().size() > config.getLimitPickPhoto()) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(GalleryActivity.this, "At most " + config.getLimitPickPhoto() + " photos",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PHOTOS, checkedPaths()));
                finish();
            }
        });
    }

    private ArrayList<String> checkedPaths() {
        ArrayList<String> checked = new ArrayList<>();
        SparseBooleanArray states = listView.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (states != null && states.get(i)) {
                checked.add(paths.get(i));
            }
        }
        return checked;
    }

    private void loadPaths() {
        String[] mimeTypes = config.getFilterMimeTypes();
        String selection = null;
        if (mimeTypes != null && mimeTypes.length > 0) {
            StringBuilder sb = new StringBuilder(MediaStore.Images.Media.MIME_TYPE).append(" IN (");
            for (int i = 0; i < mimeTypes.length; i++) {
                sb.append(i == 0 ? "?" : ",?");
            }
            selection = sb.append(")").toString();
        }
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, selection,
                selection == null ? null : mimeTypes, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        paths.add(path);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Falling back to the app's own Pictures folder when the media store yields no image is
        // this stub's own doing; the library lists only images found through the media store.
        if (paths.isEmpty()) {
            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File[] files = dir == null ? null : dir.listFiles();
            if (files != null) {
                Arrays.sort(files, new java.util.Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                for (File file : files) {
                    String name = file.getName();
                    String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    boolean accepted = mimeTypes == null || mimeTypes.length == 0
                            ? mime != null && mime.startsWith("image/")
                            : mime != null && Arrays.asList(mimeTypes).contains(mime);
                    if (file.isFile() && accepted) {
                        paths.add(file.getAbsolutePath());
                    }
                }
            }
        }
    }
}
