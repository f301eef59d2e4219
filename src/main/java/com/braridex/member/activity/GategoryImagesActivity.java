/*
 * Lets the user pick a coupon template image in two steps: a spinner of image kinds fetched once
 * at start, then a grid of that kind's images fetched each time a kind is selected. Both requests
 * go through VolleySingleton with JSON bodies, share one error listener, and treat status "1" as
 * success. Tapping an image loads it through the Universal Image Loader with memory and disk
 * caching and only then returns its address. Three lists hold the replies and back the spinner and
 * grid adapters.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.member.utils.Constant;
import com.braridex.member.volley.VolleySingleton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券模板图片: the template images of a kind (Constant.IMAGE_TYPE lists the kinds,
 * Constant.IMAGE_PICTURE the images of one). The chosen image is loaded into the image loader's
 * disk cache, where the coupon screens take it from, and its address returned as "pictUrl".
 */
public class GategoryImagesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * kindIds and kindNames are filled together in reply order, so a spinner position indexes the
     * same kind in both.
     */
    private final List<String> kindIds = new ArrayList<String>();
    private final List<String> kindNames = new ArrayList<String>();
    /**
     * Backs ImageAdapter; each position is both the grid cell and the address returned when that
     * cell is tapped.
     */
    private final List<String> imageUrls = new ArrayList<String>();
    private ArrayAdapter<String> kindAdapter;
    private ImageAdapter imageAdapter;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gategory_images);
        ((TextView) findViewById(R.id.tv_head)).setText("选择模板图片");
        findViewById(R.id.ib_back).setOnClickListener(this);

        ImageLoader loader = ImageLoader.getInstance();
        // The loader gets the default configuration only when nothing has configured it yet, so an
        // existing configuration is kept.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        // The same options serve grid thumbnails and choose(), so an image shown in the grid may
        // already be cached when it is chosen.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        Spinner spKind = (Spinner) findViewById(R.id.spinner_kind);
        kindAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, kindNames);
        kindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spKind.setAdapter(kindAdapter);
        spKind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection replaces the grid with the images of the kind at that position,
                // sending its id rather than its name.
                queryImages(kindIds.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        GridView gridView = (GridView) findViewById(R.id.gridview);
        imageAdapter = new ImageAdapter();
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(imageUrls.get(position));
            }
        });
        // Only the kinds are requested here; images are requested through the spinner's selection
        // listener.
        queryKinds();
    }

    private void queryKinds() {
        showProgressDialog(null);
        VolleySingleton.getInstance(this).addJsonObjectRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    // Any other status only shows a toast and leaves the previous kinds in place.
                    if ("1".equals(response.optString("status"))) {
                        JSONArray data = response.getJSONArray("data");
                        kindIds.clear();
                        kindNames.clear();
                        // A missing "id" or "kindName" throws and stops the loop, leaving the
                        // kinds read so far in the lists without notifying the adapter.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject kind = data.getJSONObject(i);
                            kindIds.add(kind.getString("id"));
                            kindNames.add(kind.getString("kindName"));
                        }
                        kindAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(GategoryImagesActivity.this, "无数据", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, errorListener, new JSONObject(), Constant.IMAGE_TYPE);
    }

    private void queryImages(String kindId) {
        showProgressDialog(null);
        JSONObject request = new JSONObject();
        try {
            // The selected kind id is the request's only field.
            request.put("kind", kindId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleySingleton.getInstance(this).addJsonObjectRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                // Clearing first means a failed status or parse error leaves an empty or partly
                // filled grid rather than the previous kind's images; notifyDataSetChanged below
                // runs in every case.
                imageUrls.clear();
                try {
                    if ("1".equals(response.optString("status"))) {
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            imageUrls.add(data.getJSONObject(i).getString("imageUrl"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                imageAdapter.notifyDataSetChanged();
            }
        }, errorListener, request, Constant.IMAGE_PICTURE);
    }

    /**
     * Shared by both requests; as an instance field it is set at construction, before onCreate
     * sends anything, although it is declared after the methods that use it.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressDialog();
            Toast.makeText(GategoryImagesActivity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Loads the image into the disk cache before returning its address.
     */
    private void choose(final String url) {
        showProgressDialog(null);
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The result carries the url passed in as "pictUrl" with RESULT_OK; a failed load
                // instead keeps the screen open so another image can be tried.
                hideProgressDialog();
                Intent data = new Intent();
                data.putExtra("pictUrl", url);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                hideProgressDialog();
                Toast.makeText(GategoryImagesActivity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            finish();
        }
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells arrive as convertView and keep their size and scale type, so only a
            // new cell is set up.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(GategoryImagesActivity.this);
                // Converts 90 dp to pixels for the cell height; at a density of 1.5 that is 135
                // px, and the cast drops any fraction.
                int h = (int) (getResources().getDisplayMetrics().density * 90);
                imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // displayImage binds the url to this view, so a recycled cell shows the image of its
            // new position.
            ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, options);
            return imageView;
        }
    }
}
