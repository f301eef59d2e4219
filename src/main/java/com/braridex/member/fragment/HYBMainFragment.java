/*
 * Drives the member home screen: it inflates the layout once, wires the action tiles to
 * permission-checked activity launches, and fills a notice carousel from a JSON request keyed by
 * the stored merchant ID. On the first load, getNotice builds the carousel through initViewPager,
 * which also starts a single 5-second CountDownTimer. Each tick posts the current page index to
 * viewHandler, then whatOption advances it and calls updateNotice when the "noticeChanged"
 * preference is set. updateNotice reuses the existing page views through updateViewPager, and
 * showDefaultNotice swaps in one fallback page when no usable image URL remains. The isContinue
 * flag is shared by the touch listener, the timer and both refresh paths and pauses auto-advance.
 */
package com.braridex.member.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.UI.GuideView;
import com.braridex.common.util.CommonUtil;
import com.braridex.member.activity.ActivityMemberTopRightDialog;
import com.braridex.member.activity.AddIntegralActivity;
import com.braridex.member.activity.ConsumeManageActivity;
import com.braridex.member.activity.DataActivity;
import com.braridex.member.activity.DisplayGoodsActivity;
import com.braridex.member.activity.GiftExchangeActivity;
import com.braridex.member.activity.SearchMemberActivity;
import com.braridex.member.activity.SendpushMessageActivity;
import com.braridex.member.activity.StaffManagementActivity;
import com.braridex.member.adapter.AdvertPager;
import com.braridex.member.model.Notice;
import com.braridex.member.utils.ImageUtil;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;
import com.braridex.member.utils.cache.ImageLoader;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one root view for the fragment's whole life, so the widget fields, the page views in
 * advPics and the indicator dots in group survive view re-creation; group holds one dot per page
 * in advPics.
 */
public class HYBMainFragment extends Fragment implements View.OnClickListener {
    private LinearLayout llConsume;
    private LinearLayout llQueryMember;
    private LinearLayout hrt_home_ll_add_member;
    private LinearLayout llPushMessage;
    private LinearLayout llCashierDesk;
    private LinearLayout llDataLayout;
    private LayoutInflater li;
    private ProgressDialog pd;
    private Thread thread;
    private CountDownTimer cdt;
    private MainActivity instance;
    private String permission;
    private ViewPager advPager = null;
    private ArrayList<View> advPics;
    private TextView hrt_home_tv_name;
    private RelativeLayout mProgressDialog;
    private TextView tv_loading_title;
    private View root_view;
    private ViewGroup group = null;
    private ImageView hrt_setting;
    private LinearLayout ll_add_goods;
    /**
     * Gate for carousel auto-advance: the timer only moves pages while this is true, and dragging,
     * refreshing or falling back to the default notice clears it.
     */
    private boolean isContinue = true;
    /**
     * Index of the page the next timer tick will show; written by the tick path in whatOption and
     * by onPageSelected when the user swipes, so auto-advance continues from the page the user
     * left.
     */
    private AtomicInteger what = new AtomicInteger(0);
    /**
     * Stays false until initViewPager has built the pages, so whatOption does not advance the
     * index before there is anything to page through.
     */
    private boolean isfinish = false;
    /**
     * Window coordinates of the settings icon, captured in showGuid and adjusted in the message-9
     * branch of viewHandler before they position the guide hand.
     */
    private float dx, dy;
    private View fl_head;
    View guid_view;

    private ArrayList<String> advUrls = new ArrayList<String>();
    /**
     * Upper bound on carousel pages; with 8 usable URLs only the first 5 become pages.
     */
    private final int maxNotices = 5;
    private ImageLoader imageLoader;
    private Context context;

    /**
     * Makes sure initViewPager creates and starts the auto-advance timer only once.
     */
    private boolean isFristComein = true;
    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the merchant name from preferences on every resume, so a name saved while
        // another screen was in front shows when the user returns.
        hrt_home_tv_name.setText(SharedPreferencesUtil.getInstance(instance)
                .getKey("merchantName"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity; any other activity makes this cast throw a
        // ClassCastException.
        instance = (MainActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The first call inflates the layout, wires it and requests notices. Later calls return
        // the same view, so the notice request runs once per fragment instance.
        if (root_view == null) {
            root_view = inflater.inflate(R.layout.hrt_activity_home, null);
            initView(root_view);
            advPics = new ArrayList<View>();
            permission = SharedPreferencesUtil.getInstance(getActivity())
                    .getKey("permission");
            getNotice();
        } else {
            // A cached view may still be attached to the container from the last view creation,
            // and a view can have only one parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) root_view.getParent();
            if (parent != null) {
                parent.removeView(root_view);
            }

        }

        return root_view;
    }

    public void showGuid() {
        // Does nothing unless the fragment is currently shown; otherwise the settings icon may not
        // be laid out in the window.
        if (isVisible()) {
            // Waits for layout because getLocationInWindow only gives real coordinates after the
            // icon has been measured and placed; the listener can fire on each later layout pass,
            // and the isShowGuid flag in viewHandler keeps the guide to a single showing.
            hrt_setting.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] location = new int[2];
                    hrt_setting.getLocationInWindow(location);
                    dx = location[0];
                    dy = location[1];
                    // Message 9 is the guide-overlay code in viewHandler; the UI work is done
                    // there rather than inside the layout callback.
                    viewHandler.sendEmptyMessage(9);
                }
            });
        }
    }

    private void hideGuid() {
        // Removes the guide overlay from whichever parent holds it; it is safe to call before the
        // overlay exists or after it has already been removed.
        if (guid_view != null) {
            ViewGroup vg = (ViewGroup) guid_view.getParent();
            if (vg != null) {
                vg.removeView(guid_view);
            }
        }
    }

    private void initView(View root_view) {

        // Everything below needs instance, so onCreate must have run first; the loading overlay is
        // inflated detached here and attached later by showProgressDialog.
        li = LayoutInflater.from(instance);

        mProgressDialog = (RelativeLayout) li.inflate(
                R.layout.dialog_progressbar, null);
        tv_loading_title = (TextView) mProgressDialog
                .findViewById(R.id.tv_loading_title);
        hrt_home_tv_name = (TextView) root_view
                .findViewById(R.id.hrt_home_tv_name);
        hrt_setting = (ImageView) root_view.findViewById(R.id.hrt_setting);
        hrt_setting.setOnClickListener(this);
        ll_add_goods = (LinearLayout) root_view.findViewById(R.id.ll_add_goods);
        ll_add_goods.setOnClickListener(this);

        hrt_setting.setOnClickListener(this);
        fl_head = root_view.findViewById(R.id.fl_detail_head);
        advPager = (ViewPager) root_view.findViewById(R.id.hrt_home_vp_notice);
        llConsume = (LinearLayout) root_view
                .findViewById(R.id.hrt_home_ll_consume);
        llQueryMember = (LinearLayout) root_view
                .findViewById(R.id.hrt_home_ll_querymem);
        llPushMessage = (LinearLayout) root_view
                .findViewById(R.id.hrt_home_ll_push_message);
        llCashierDesk = (LinearLayout) root_view
                .findViewById(R.id.hrt_home_cashier_desk);
        llDataLayout = (LinearLayout) root_view.findViewById(R.id.hrt_home_ll_data);
        group = (ViewGroup) root_view.findViewById(R.id.viewGroup);
        hrt_home_ll_add_member = (LinearLayout) root_view.findViewById(R.id.hrt_home_ll_add_member);
        hrt_home_ll_add_member.setOnClickListener(this);

        root_view.findViewById(R.id.hrt_home_ll_add_point).setOnClickListener(this);

        llDataLayout.setOnClickListener(this);
        llConsume.setOnClickListener(this);
        llQueryMember.setOnClickListener(this);
        llPushMessage.setOnClickListener(this);
        llCashierDesk.setOnClickListener(this);
        root_view.findViewById(R.id.hrt_setting).setOnClickListener(this);

        // The image loader is a per-context singleton used by both the first build and the refresh
        // of the carousel pages.
        context = instance;
        imageLoader = ImageLoader.getInstance(context);
    }

    /**
     * 显示进度
     */
    public void showProgressDialog(String msgStr) {
        // A null or empty message keeps the previous title; updateNotice relies on this by passing
        // "".
        if (msgStr != null && !"".equals(msgStr)) {
            tv_loading_title.setText(msgStr);
        }

        // Runs on the UI thread because the view hierarchy can only be changed there.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Detaching first lets repeated calls re-show the overlay; adding a view that
                // still has a parent would throw an IllegalStateException.
                ViewGroup vg = (ViewGroup) mProgressDialog.getParent();
                if (vg != null) {
                    vg.removeView(mProgressDialog);
                }

                // Adding the overlay to the decor view makes it cover the whole activity window,
                // not just this fragment's area.
                ViewGroup vg1 = (ViewGroup) instance.getWindow().getDecorView();
                vg1.addView(mProgressDialog);
            }
        });

    }

    /**
     * 移除进度
     */
    public void hideProgressDialog() {
        // Hiding is posted to the UI thread and does nothing when the overlay is not attached, so
        // it may be called more than once per request.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup vg = (ViewGroup) mProgressDialog.getParent();
                if (vg != null) {
                    vg.removeView(mProgressDialog);
                }
            }
        });
    }

    /**
     * Builds the carousel the first time: one page per URL up to maxNotices, one indicator dot per
     * page, the adapter, the swipe and touch listeners, and the auto-advance timer.
     */
    private void initViewPager() {
        li = LayoutInflater.from(instance);
        int avdCounts;
        // Caps the page count. For example, 7 URLs give 5 pages and 3 URLs give 3.
        if (advUrls.size() > maxNotices) {
            avdCounts = maxNotices;
        } else {
            avdCounts = advUrls.size();
        }
        for (int n = 0; n < avdCounts; n++) {
            View pagerItem = li.inflate(R.layout.item_adv_pager, null);
            ImageView mImageView = (ImageView) pagerItem
                    .findViewById(R.id.iv_item_adv_pager);
            imageLoader.DisplayImage(advUrls.get(n), mImageView, false);
            advPics.add(pagerItem);
        }

        // 初始化点
        group.removeAllViews();
        // The dot loop follows advPics.size(), not avdCounts, so the dots always match the pages
        // that were actually added.
        for (int i = 0; i < advPics.size(); i++) {
            ImageView imageView = new ImageView(instance);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setPadding(5, 5, 5, 5);
            // Page 0 is shown first, so only the first dot starts in the selected image.
            if (i == 0) {
                imageView.setImageResource(R.drawable.img_home_doted);
            } else {
                imageView.setImageResource(R.drawable.img_home_dot);
            }
            group.addView(imageView);
        }
        AdvertPager advPagerAdapter = new AdvertPager(advPics);
        advPager.setAdapter(advPagerAdapter);
        advPager.setOnPageChangeListener(new GuidePageChangeListener());

        // Pauses auto-advance while the user is dragging and resumes it on release or cancel.
        advPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                // Returning false leaves the event unconsumed, so the ViewPager still handles the
                // swipe itself.
                return false;
            }
        });
        // From here whatOption is allowed to advance the page index.
        isfinish = true;

        if (isFristComein) {
            isFristComein = false;
            // Long.MAX_VALUE as the total makes the timer tick every 5000 ms with no practical
            // end; onFinish restarts it anyway.
            cdt = new CountDownTimer(Long.MAX_VALUE, 5000) {

                @Override
                public void onTick(long millisUntilFinished) {

                    // Sends the current index first and advances it afterwards, so the first tick
                    // shows page 0 and the next one shows page 1.
                    if (isContinue) {
                        viewHandler.sendEmptyMessage(what.get());
                        whatOption();
                    }

                }

                @Override
                public void onFinish() {
                    cdt.start();
                }
            };
            cdt.start();
        }

    }

    /**
     * get 获取公告
     */
    private void getNotice() {
        // Covers the window with the loading overlay until the response or error arrives.
        showProgressDialog(getResources().getString(R.string.initializing));
        VolleySingleton.getInstance(instance).getRequestQueue();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    // The status arrives as a string and is parsed to an int; only 1 is handled,
                    // and any other status leaves the carousel unbuilt.
                    int stat = Integer.parseInt(response.getString("status"));
                    if (stat == 1) {// 返回成功
                        // imgList holds a JSON array as a string, so Gson parses it a second time
                        // into Notice objects.
                        String imgList = response.getString("imgList");
                        Gson gson = new Gson();
                        ArrayList<Notice> noticeList = gson.fromJson(imgList,
                                new TypeToken<ArrayList<Notice>>() {
                                }.getType());
                        // An empty notice list hides the whole header area that holds the
                        // carousel.
                        if (noticeList == null || noticeList.size() == 0) {
                            fl_head.setVisibility(View.GONE);
                        } else {
                            fl_head.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < noticeList.size(); i++) {
                            String imgUrl =noticeList.get(i).getImgUrl();
                            // matches() tests the whole string, and the unescaped dots match any
                            // character. A URL ending in "default_notice.png" with at least one
                            // character before it is therefore dropped, and so is a null URL.
                            if (imgUrl!=null && !imgUrl.matches(".+default.notice.png")) {
                                advUrls.add(imgUrl);
                            }
                        }
                        // The pager is built even with no usable URLs, so the adapter exists
                        // before showDefaultNotice calls getAdapter().
                        initViewPager();

                        // With no usable URL left, one fallback page replaces the empty carousel.
                        if (advUrls != null && advUrls.size() > 0 ) {
                            hideProgressDialog();
                        } else {
                            showDefaultNotice();
                        }
                    }
                } catch (Exception e) {
                    // A parse failure or a missing key still removes the loading overlay.
                    e.printStackTrace();
                    hideProgressDialog();
                }
            }
        };

        Response.ErrorListener errorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                hideProgressDialog();
            }
        };

        try {
            JSONObject request = new JSONObject();
            String merchantId = SharedPreferencesUtil.getInstance(instance)
                    .getKey("merchantID");
            // The request body carries the stored merchant ID under the key "merchanId"; the same
            // body is sent by updateNotice.
            request.put("merchanId", merchantId);
            VolleySingleton
                    .getInstance(getActivity())
                    .addJsonObjectRequest(
                            listener,
                            errorlistener,
                            request,
                            "https://notice.example/CubeMPOSConsole/MerchantNotice/queryNotice.do");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 主动更新公告
     */
    public void updateNotice() {
        // An empty title keeps the last loading text; the carousel is paused for the whole
        // refresh.
        showProgressDialog("");
        li = LayoutInflater.from(instance);
        isContinue = false;

        VolleySingleton.getInstance(instance).getRequestQueue();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The overlay comes down as soon as any response arrives, before parsing.
                hideProgressDialog();
                try {
                    int stat = Integer.parseInt(response.getString("status"));
                    if (stat == 1) {// 返回成功
                        String imgList = response.getString("imgList");
                        Gson gson = new Gson();
                        ArrayList<Notice> noticeList = gson.fromJson(imgList,
                                new TypeToken<ArrayList<Notice>>() {
                                }.getType());
                        if (noticeList == null || noticeList.size() == 0) {
                            fl_head.setVisibility(View.GONE);
                        } else {
                            fl_head.setVisibility(View.VISIBLE);
                        }
                        // A new list replaces the old URLs rather than adding to them, so pages
                        // from the previous load are not repeated.
                        advUrls = new ArrayList<String>();
                        for (int i = 0; i < noticeList.size(); i++) {
                            Notice message = noticeList.get(i);
                            // Unlike getNotice, this path drops URLs that end in "defaultImg" plus
                            // one digit plus ".jpg", for example "…/defaultImg3.jpg".
                            if (message != null && !message.getImgUrl().matches(".+defaultImg\\d\\.jpg")) {
                                advUrls.add(message.getImgUrl());
                            }
                        }

                        if (advUrls != null && advUrls.size() > 0 ) {
                            // The pages are updated in place and auto-advance resumes; when no URL
                            // is left, showDefaultNotice keeps the carousel paused instead.
                            updateViewPager();
                            isContinue = true;
                            hideProgressDialog();
                        } else {
                            showDefaultNotice();
                        }
                    }
                } catch (Exception e) {
                    // The overlay was already hidden when the response arrived, so a failure here
                    // only logs.
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                hideProgressDialog();
            }
        };

        try {
            JSONObject request = new JSONObject();
            String merchantId = SharedPreferencesUtil.getInstance(instance)
                    .getKey("merchantID");
            request.put("merchanId", merchantId);
            VolleySingleton
                    .getInstance(getActivity())
                    .addJsonObjectRequest(
                            listener,
                            errorlistener,
                            request,
                            "https://notice.example/CubeMPOSConsole/MerchantNotice/queryNotice.do");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Updates the carousel in place instead of rebuilding it. The adapter keeps the same advPics
     * list, so pages are trimmed, reloaded or appended inside that list and then the adapter is
     * notified.
     */
    private void updateViewPager() {
        int avdCounts;
        if (advUrls.size() > maxNotices) {
            avdCounts = maxNotices;
        } else {
            avdCounts = advUrls.size();
        }
        // Drops pages from the end until at most avdCounts remain; for example, 5 old pages and 2
        // new URLs leave pages 0 and 1.
        while (advPics.size() > avdCounts) {
            advPics.remove(advPics.size() - 1);
        }
        for (int n = 0; n < avdCounts; n++) {
            // Existing pages get the new image, and missing ones are inflated with li; with 3 old
            // pages and 5 URLs, pages 0 to 2 are reloaded and pages 3 and 4 are added.
            if (advPics.size() > n) {
                imageLoader.DisplayImage(advUrls.get(n),
                        (ImageView) advPics.get(n).findViewById(
                                R.id.iv_item_adv_pager), false);
            } else {
                View pagerItem = li.inflate(
                        R.layout.item_adv_pager, null);
                ImageView mImageView = (ImageView) pagerItem
                        .findViewById(R.id.iv_item_adv_pager);
                imageLoader.DisplayImage(advUrls.get(n), mImageView, false);
                advPics.add(pagerItem);
            }
        }
        // 初始化点
        group.removeAllViews();
        for (int i = 0; i < advPics.size(); i++) {
            ImageView imageView = new ImageView(instance);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setPadding(5, 5, 5, 5);
            if (i == 0) {
                imageView.setImageResource(R.drawable.img_home_doted);
            } else {
                imageView.setImageResource(R.drawable.img_home_dot);
            }
            group.addView(imageView);
        }
        // Tells the pager that the page count or contents changed; the adapter must already exist,
        // so initViewPager has to have run first.
        advPager.getAdapter().notifyDataSetChanged();
        isContinue = true;
    }

    /**
     * 没有值，显示默认的值
     */
    private void showDefaultNotice() {
        // Replaces every page with a single page showing the bundled default_notice image and one
        // selected dot, and leaves auto-advance paused.
        isContinue = false;
        while (advPics.size() > 0) {
            advPics.remove(advPics.size() - 1);
        }

        View pagerItem = li.inflate(R.layout.item_adv_pager, null);
        ImageView mImageView = (ImageView) pagerItem
                .findViewById(R.id.iv_item_adv_pager);
        mImageView.setImageResource(R.drawable.default_notice);
        advPics.add(pagerItem);
        // The adapter is notified after advPics has been changed in place, because it holds that
        // same list.
        advPager.getAdapter().notifyDataSetChanged();
        group.removeAllViews();
        ImageView imageView = new ImageView(instance);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setPadding(5, 5, 5, 5);
        imageView.setImageResource(R.drawable.img_home_doted);
        group.addView(imageView);
    }

    /**
     * Keeps the indicator dots and the auto-advance index in step with the page the user lands on.
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // 改变所有图片的背景为未选中
            what.set(position);
            // Every dot is first set to the selected image, and then all but the one at position
            // are switched back, so exactly one dot is highlighted.
            for (int i = 0; i < group.getChildCount(); i++) {
                ((ImageView) group.getChildAt(i))
                        .setImageResource(R.drawable.img_home_doted);
                if (position != i) {
                    ((ImageView) group.getChildAt(i))
                            .setImageResource(R.drawable.img_home_dot);
                }
            }
        }
    }

    /**
     * Advances the auto-advance index once the carousel exists, starts a notice refresh when
     * another screen has flagged a change, and wraps the index past the last page.
     */
    private void whatOption() {
        if (isfinish) {
            what.incrementAndGet();
            SharedPreferencesUtil spu = SharedPreferencesUtil
                    .getInstance(instance);

            // The flag is stored as a string; Boolean.valueOf treats a missing key or any text
            // other than "true" (in any letter case) as false.
            boolean noticeChanged = Boolean.valueOf(spu.getKey("noticeChanged"));
            if (noticeChanged) {
                // The flag is reset before the refresh starts, so a single change triggers a
                // single updateNotice call.
                spu.putKey("noticeChanged", "false");
                updateNotice();
            }

            // 超出页数时回退
            if (what.get() > group.getChildCount() - 1) {
                // Steps back by maxNotices; with 5 pages, the index goes from 4 to 5, which is
                // past the last child index of 4, and returns to 0.
                what.getAndAdd(-5);
            }
        }
    }

    /**
     * Runs on the main thread. Codes 9 and 10 drive the one-time guide overlay, and every other
     * code is a page index from the timer that is passed straight to setCurrentItem.
     */
    @SuppressLint("HandlerLeak")
    private Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    LogUtils.d("handle_9");
                    // isShowGuid keeps the guide from being shown again when the layout listener
                    // from showGuid fires more than once.
                    if (!isShowGuid) {
                        isShowGuid = true;
                        ViewGroup vg = (ViewGroup) getActivity().getWindow().getDecorView();
                        guid_view = getActivity().getLayoutInflater().inflate(R.layout.guid_view, null);
                        GuideView guideView = (GuideView) guid_view.findViewById(R.id.guide_hand);
                        // The x coordinate is mirrored into the right half of the screen. On a
                        // 1080-wide screen an x of 300 is below 540, so it becomes 1080 - 300 =
                        // 780.
                        dx = Math.abs(dx);
                        if (dx < ImageUtil.getScreenWidth(getActivity()) / 2) {
                            dx = ImageUtil.getScreenWidth(getActivity()) - dx;
                        }
                        LogUtils.d("dx==" + dx + "," + dy);
                        Rect outRect = new Rect();
                        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                        // The top of the visible frame is the status bar height; it is added
                        // because the guide view's coordinates start at the top of the decor view.
                        int rateHeight = outRect.top;

                        // Math.max makes the rate at least 1, so x is only scaled down when it
                        // exceeds the screen width. For example, an x of 1000 on a 1080-wide
                        // screen gives a rate of 1 and stays at 1000.
                        float rate = Math.max(dx / ImageUtil.getScreenWidth(getActivity()), 1);
                        LogUtils.d("multiple==" + rate + "," + dx + "," + ImageUtil.getScreenWidth(getActivity()));
                        guideView.setPoint(dx/rate, dy + rateHeight);
                        vg.addView(guid_view);
                        // After one second, message 10 removes the guide and opens the settings
                        // dialog.
                        viewHandler.sendEmptyMessageDelayed(10, 1000);
                    }
                    break;
                case 10:
                    hideGuid();
                    Intent setRightIntent = new Intent(instance, ActivityMemberTopRightDialog.class);
                    // The "hyb" type extra is only sent when the dialog opens from the guide; a
                    // plain tap on the settings icon in onClick sends no extra.
                    setRightIntent.putExtra("type", "hyb");
                    startActivity(setRightIntent);
                    break;
                default:
                    advPager.setCurrentItem(msg.what);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private boolean isShowGuid = false;

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // The settings icon is the only tile opened without a permission check.
            case R.id.hrt_setting:// 设置
                Intent setRightIntent = new Intent(instance, ActivityMemberTopRightDialog.class);
                startActivity(setRightIntent);
                break;
            case R.id.ll_add_goods:
                if (CommonUtil.regex("货品管理", permission)
                        || "-".equals(permission)) {
                    Intent dispalyGoodsIntent = new Intent(instance, DisplayGoodsActivity.class);
                    startActivity(dispalyGoodsIntent);
                } else {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                }
                break;
            case R.id.hrt_home_ll_consume: // 1.消费
                if (CommonUtil.regex("会员管理积分消费", permission)
                        || "-".equals(permission)) {
                    intent = new Intent(instance, ConsumeManageActivity.class);
                    // The "name" extra is passed to the target activity as a string; the consume,
                    // member-query and add-point tiles each send their own value.
                    intent.putExtra("name", "queryConsume");
                    startActivity(intent);
                } else {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                }
                break;
            case R.id.hrt_home_ll_querymem:// 2.查询会员
                if (CommonUtil.regex("会员管理查询会员", permission)
                        || "-".equals(permission)) {
                    intent = new Intent(instance, SearchMemberActivity.class);
                    intent.putExtra("name", "queryMember");
                    startActivity(intent);
                } else {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                }
                break;
            case R.id.hrt_home_ll_add_member: // 员工管理
                if (CommonUtil.regex("员工管理", permission)
                        || "-".equals(permission)) {
                    intent = new Intent(instance, StaffManagementActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                }
                break;
            case R.id.hrt_home_ll_add_point: // 3.调整积分
                if (CommonUtil.regex("会员管理调整积分", permission)
                        || "-".equals(permission)) {
                    intent = new Intent(instance, AddIntegralActivity.class);
                    intent.putExtra("name", "addPoint");
                    startActivity(intent);
                } else {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                }
                break;
            case R.id.hrt_home_ll_data: // 4.数据
                if (CommonUtil.regex("会员管理数据统计", permission)
                        || "-".equals(permission)) {
                    intent = new Intent(instance, DataActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                }

                break;
            case R.id.hrt_home_cashier_desk:// 5.兑换礼品
                if (CommonUtil.regex("会员管理积分兑换", permission)
                        || "-".equals(permission)) {
                    Intent i = new Intent(instance, GiftExchangeActivity.class);
                    startActivity(i);
                } else {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                }
                break;
            case R.id.hrt_home_ll_push_message://  6.推送消息
                if (CommonUtil.regex("会员管理推送消息", permission)
                        || "-".equals(permission)) {
                    intent = new Intent(instance,SendpushMessageActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                }
                break;

        }
    }

    @Override
    public void onDestroy() {
        // Stops the endless timer so that no more ticks post page indexes once the fragment is
        // destroyed.
        if (cdt != null) {
            cdt.cancel();
        }
        // Clears every pending message, including a delayed message 10 that would otherwise start
        // an activity from a destroyed fragment.
        viewHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
