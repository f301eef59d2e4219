/*
 * Shows a two-level merchant type picker: a left list of distinct parent names and a right list of
 * the entries under the selected parent. init turns the value held in QueryTypeActivity.result
 * into QueryTypeBean entries through JsonUtil.QueryType, derives the deduplicated parent names,
 * and wires both adapters and click handlers. It must run after the layout containing list_group
 * and list_child is inside this view, because it looks both lists up with findViewById. A group
 * tap swaps the child list and moves the highlight, and a child tap hands that entry's son name
 * and ID back as the result of QueryTypeActivity.getInstance, then finishes it.
 */
package com.braridex.member.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.activity.MerchantInfoActivity;
import com.braridex.member.activity.QueryTypeActivity;
import com.braridex.member.model.QueryTypeBean;
import com.braridex.member.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户类型两级联动列表view
 */
public class CategoryList extends LinearLayout {
    /**
     * Kept from the constructor and used to inflate child rows and to build the result Intent.
     */
    private Context context;

    /**
     * 一级列表
     */
    private ListView groupListView;


    /**
     * 二级列表
     */
    private ListView childListView;

    private GroupAdapter groupAdapter;

    private ChildAdapter childAdapter;

    private Listener listener;

    /**
     * 一级标题列表
     */
    private List<String> groupCategoryList;


    private TextView cityChildTextView;//二级列表中的子类标题

    private List<QueryTypeBean> queryTypeList;//商户类型列表

    /**
     * Only stores the context; nothing is loaded until init is called.
     */
    public CategoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void init() {

        // Pre-set to an empty list so that, if JsonUtil.QueryType throws, the grouping code below
        // iterates nothing rather than a null list.
        queryTypeList = new ArrayList<QueryTypeBean>();
        try {
            queryTypeList = JsonUtil.QueryType(context, QueryTypeActivity.result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        groupCategoryList = new ArrayList<String>();
        groupCategoryList = groupCategoryList();
        groupAdapter = new GroupAdapter();
        // Starts with an empty list, so the child list shows only its prompt row until a group is
        // known.
        childAdapter = new ChildAdapter(new ArrayList<QueryTypeBean>());
        groupListView = (ListView) findViewById(R.id.list_group);
        childListView = (ListView) findViewById(R.id.list_child);
        // A cache color hint of 0 (transparent) keeps the list from painting a solid color behind
        // rows while scrolling.
        groupListView.setCacheColorHint(0);
        groupListView.setAdapter(groupAdapter);
        childListView.setAdapter(childAdapter);

        // Preloads the first group's children to match GroupAdapter's default highlight at
        // position 0; with no groups, the child list keeps just its prompt row.
        if (groupCategoryList != null && !(groupCategoryList.size() == 0)) {
            childAdapter.setCategoryList(getChildCategories(groupCategoryList.get(0)));//默认取商户类型集合的第一个
        }
        childAdapter.notifyDataSetChanged();
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes groupCategoryList directly, since the group list has no prompt
                // row.
                List<QueryTypeBean> childList = getChildCategories(groupCategoryList.get(position));
                childAdapter.setCategoryList(childList);
                childAdapter.notifyDataSetChanged();
                // The highlight index lives in the adapter and is applied in getView, so the whole
                // list is refreshed to repaint both the old and the new selected row.
                GroupAdapter adapt = (GroupAdapter) parent.getAdapter();
                adapt.setmCurSelectPosition(position);
                adapt.notifyDataSetChanged();
            }
        });
        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Reads the raw list rather than getItem, so position - 1 must be a valid index into
                // childCategoryList (row 0 is the prompt).
                String Name = childAdapter.childCategoryList.get(position - 1).getSon();
                String ID = childAdapter.childCategoryList.get(position - 1).getID();
                // This Intent is not started here; it only carries the extras returned as
                // QueryTypeActivity's result.
                Intent intent = new Intent(context, MerchantInfoActivity.class);
                intent.putExtra("name", Name);
                intent.putExtra("ID", ID);
                // Relies on the static QueryTypeActivity.getInstance being the running picker;
                // finishing it delivers RESULT_OK with the name and ID extras to the activity that
                // started it for a result.
                QueryTypeActivity.getInstance.setResult(Activity.RESULT_OK, intent);
                QueryTypeActivity.getInstance.finish();
            }
        });
    }

    /**
     * 获得商户类型中一级列表标题数据集合（去重）
     */
    private List<String> groupCategoryList() {
        List<String> list = new ArrayList<String>();

        for (int i = 0; i < queryTypeList.size(); i++) {
            String groupName = queryTypeList.get(i).getParent();
            list.add(groupName);
        }
        // Removes later duplicates in place and keeps first-seen order; j walks downward, so a
        // removal never shifts an element that still has to be checked. Example with parents
        // A,B,A,C,B: at i=0 the A at index 2 is removed, giving A,B,C,B; at i=1 the trailing B is
        // removed, leaving A,B,C.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
        return list;
    }


    /**
     * Collects each entry whose parent equals parentName, in queryTypeList order; a name with no
     * match yields an empty list.
     */
    private List<QueryTypeBean> getChildCategories(String parentName) {
        List<QueryTypeBean> ChildCategories = new ArrayList<QueryTypeBean>();
        for (int i = 0; i < queryTypeList.size(); i++) {
            if (queryTypeList.get(i).getParent().equals(parentName)) {
                ChildCategories.add(queryTypeList.get(i));
            }
        }
        return ChildCategories;
    }

    /**
     * INVISIBLE rather than GONE keeps the indicator's space, so row text stays aligned whether or
     * not the row is selected.
     */
    private void upDateItemUi(ImageView imgView, final boolean isSelect) {
        if (isSelect) {
            imgView.setVisibility(View.VISIBLE);
        } else {
            imgView.setVisibility(View.INVISIBLE);
        }
    }

    // 二级子类列表适配器
    class ChildAdapter extends BaseAdapter {
        /**
         * Shown from row 1 onward, because row 0 is always the fixed prompt.
         */
        private List<QueryTypeBean> childCategoryList;

        public List<QueryTypeBean> getCategoryList() {
            return childCategoryList;
        }

        /**
         * Only swaps the reference; callers must call notifyDataSetChanged afterwards, as init
         * does.
         */
        public void setCategoryList(List<QueryTypeBean> categoryList) {
            this.childCategoryList = categoryList;
        }

        public ChildAdapter(List<QueryTypeBean> childCategoryList) {
            this.childCategoryList = childCategoryList;
        }

        @Override
        public int getCount() {
            // Adds one row for the prompt; a null list shows nothing at all, not even the prompt.
            return childCategoryList != null ? childCategoryList.size() + 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            // Row 0 is the prompt; row n maps to childCategoryList index n - 1.
            return (childCategoryList != null && position > 0 && childCategoryList.size() > (position - 1)) ? childCategoryList
                    .get(position - 1) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater Inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = Inflater.inflate(R.layout.address_textview_layout, null);
            }
            // Looked up on every bind because no holder is kept, so the shared cityChildTextView
            // field ends up pointing at the most recently bound row.
            cityChildTextView = (TextView) view
                    .findViewById(R.id.single_textview);
            if (position == 0) {
                cityChildTextView.setText("请选择：");
            } else {
                cityChildTextView.setText(childCategoryList.get(position - 1)
                        .getSon());
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling row 0 stops the prompt from being clicked, which keeps position - 1
            // non-negative in the child click handler.
            if (position == 0) {
                return false;
            }
            return super.isEnabled(position);
        }

    }

    // 一级列表适配器
    class GroupAdapter extends BaseAdapter {

        public ViewHolder getmSelectHolder() {
            return mSelectHolder;
        }

        public void setmSelectHolder(ViewHolder mSelectHolder) {
            this.mSelectHolder = mSelectHolder;
        }

        public int getmCurSelectPosition() {
            return mCurSelectPosition;
        }

        public void setmCurSelectPosition(int mCurSelectPosition) {
            this.mCurSelectPosition = mCurSelectPosition;
        }

        /**
         * Index of the highlighted group; it starts at 0 to match the children preloaded in init
         * and changes only through setmCurSelectPosition.
         */
        private int mCurSelectPosition = 0;

        @Override
        public int getCount() {
            return (groupCategoryList != null ? groupCategoryList.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return (groupCategoryList != null && groupCategoryList.size() > (position - 1)) ? groupCategoryList
                    .get(position) : null;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        private ViewHolder mSelectHolder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row caches its title and indicator views in a ViewHolder tag, and a recycled
            // row reads them back.
            if (convertView == null) {
                LayoutInflater Inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = Inflater.inflate(R.layout.address_item_layout,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.city_item_title);
                viewHolder.imgView = (ImageView) convertView.findViewById(R.id.img_tag);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Both branches set the background and the indicator, because a recycled row may still
            // carry the other state from its previous position.
            if (position == mCurSelectPosition) {
                convertView.setBackgroundColor(getResources().getColor(
                        R.color.address_child));
                upDateItemUi(viewHolder.imgView, true);
            } else {
                convertView.setBackgroundColor(getResources().getColor(
                        R.color.white));
                upDateItemUi(viewHolder.imgView, false);
            }
            viewHolder.textView.setText(groupCategoryList.get(position));
            return convertView;
        }

    }


    /**
     * Caches a group row's title and selection indicator so getView avoids repeated findViewById
     * calls.
     */
    private class ViewHolder {
        public TextView textView;
        public ImageView imgView;
    }

    public interface Listener {
        void onSelected(QueryTypeBean parent, QueryTypeBean city);
    }

}
