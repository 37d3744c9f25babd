// Stand-in for multi-image-selector's me.nereo.multi_image_selector.MultiImageSelectorActivity: an
// album picker. It lists the images of MediaStore (newest first) in a grid. Extras:
// "select_count_mode" 0 = single (a tap returns that image), 1 = multi (default; taps toggle
// up to "max_select_count", default 9, and the done button returns them). The chosen paths come
// back as the ArrayList<String> extra "select_result" with RESULT_OK. No camera cell.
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.MISImageBean;

public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private final List<MISImageBean> images = new ArrayList<MISImageBean>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private int mode;
    private int maxCount;
    private GridView grid;
    private TextView commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mis_activity_default);
        mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);

        findViewById(R.id.mis_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        commit = (TextView) findViewById(R.id.mis_commit);
        commit.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected.isEmpty()) {
                    returnResult();
                }
            }
        });
        updateCommit();

        loadImages();
        grid = (GridView) findViewById(R.id.mis_grid);
        grid.setEmptyView(findViewById(R.id.mis_empty));
        final ImageAdapter adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MISImageBean image = images.get(position);
                if (mode == MODE_SINGLE) {
                    selected.add(image.path);
                    returnResult();
                    return;
                }
                if (image.isChecked) {
                    image.isChecked = false;
                    selected.remove(image.path);
                } else if (selected.size() >= maxCount) {
                    Toast.makeText(MultiImageSelectorActivity.this, R.string.mis_msg_amount_limit,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    image.isChecked = true;
                    selected.add(image.path);
                }
                updateCommit();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadImages() {
        Cursor cursor = null;
        try {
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

    private void updateCommit() {
        commit.setText(selected.isEmpty() ? getString(R.string.mis_action_done)
                : getString(R.string.mis_action_done_count, selected.size(), maxCount));
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, selected);
        setResult(RESULT_OK, data);
        finish();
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
            imageView.setImageBitmap(decodeThumbnail(image.path, size > 0 ? size : 200));
            ImageView checkmark = (ImageView) convertView.findViewById(R.id.mis_checkmark);
            checkmark.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
            checkmark.setImageResource(image.isChecked ? R.drawable.btn_selected : R.drawable.btn_unselected);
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
