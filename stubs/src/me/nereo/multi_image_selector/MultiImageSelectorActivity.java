// Stand-in for multi-image-selector's me.nereo.multi_image_selector.MultiImageSelectorActivity: an
// album picker in single mode, the one the app uses. It lists the images of MediaStore (newest
// first) in a grid; a tap returns that image's path as the one entry of the ArrayList<String>
// extra "select_result" with RESULT_OK. No camera cell.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.MISImageBean;

public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_RESULT = "select_result";

    private final List<MISImageBean> images = new ArrayList<MISImageBean>();
    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mis_activity_default);

        findViewById(R.id.mis_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Reads nothing from the starting intent, so the select mode, count and show-camera extras
        // that the library's activity takes have no effect here.
        loadImages();
        grid = (GridView) findViewById(R.id.mis_grid);
        grid.setEmptyView(findViewById(R.id.mis_empty));
        grid.setAdapter(new ImageAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> selected = new ArrayList<String>();
                selected.add(images.get(position).path);
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void loadImages() {
        Cursor cursor = null;
        try {
            // Queries on the main thread during onCreate. The library loads the album through a
            // loader in its fragment instead.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (SecurityException e) {
            // Without permission to read the album the grid stays empty.
        }
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    images.add(new MISImageBean(path, false));
                }
            }
        } finally {
            cursor.close();
        }
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public MISImageBean getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.mis_list_item_image, parent, false);
            }
            int size = grid.getColumnWidth();
            if (size > 0) {
                convertView.getLayoutParams().height = size;
            }
            MISImageBean image = getItem(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.mis_image);
            // Decodes each thumbnail synchronously on every getView, with no cache. The library
            // loads grid images through Picasso.
            imageView.setImageBitmap(decodeThumbnail(image.path, size > 0 ? size : 200));
            return convertView;
        }
    }

    private static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
