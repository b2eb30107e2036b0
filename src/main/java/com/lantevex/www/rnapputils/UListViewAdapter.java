/*
 * Feeds a sticky-header list. Each row comes from a map in userList holding an avatar URL under
 * icon, a name, a state and a flags code, and each row's headerid both groups rows and indexes a
 * title in headerList. setData swaps both lists and refreshes the list, and the count stays zero
 * until both are set. Row and header views are recycled through holder objects stored as view
 * tags.
 */
package com.lantevex.www.rnapputils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class UListViewAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    List<Map<String,Object>> headerList;
    List<Map<String,Object>> userList;

    LayoutInflater inflater;
    Context context;


    public UListViewAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Keeps the given list references, so later edits to them show only after another notify.
     */
    public void setData(List<Map<String,Object>> headerList,List<Map<String,Object>> userList){
        this.headerList = headerList;
        this.userList = userList;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Map values are cast directly, so state, flags and headerid must be Integer and icon and
        // name String; a null number or a wrong type throws.
        Map<String,Object> userMap = userList.get(position);


        // A recycled row already carries its ViewHolder in its tag, so the view lookups run once
        // per inflated view.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ulist_item,null);
            holder.userName = (TextView) convertView.findViewById(R.id.ulist_name);
            holder.userAvatar = (ImageView) convertView.findViewById(R.id.ulist_avatar);
            holder.userTag = (ImageView) convertView.findViewById(R.id.ulist_tag);
            holder.userRange = (TextView) convertView.findViewById(R.id.ulist_range);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }


        // The same default portrait serves for an empty URL, a failure and loading, cached in
        // memory; these options are rebuilt on every bind.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.rc_ic_def_coversation_portrait)
                .showImageOnFail(R.drawable.rc_ic_def_coversation_portrait)
                .showImageOnLoading(R.drawable.rc_ic_def_coversation_portrait)
                .cacheInMemory(true).build();


        ImageLoader.getInstance().displayImage((String) userMap.get("icon"), holder.userAvatar,options);
        holder.userName.setText((String)userMap.get("name"));

        // A state outside 0 to 4 leaves the tag icon as the recycled view had it.
        switch ((int)userMap.get("state")){
            case 0: // 正常显示
                holder.userTag.setVisibility(View.GONE);
                break;
            case 1: // 多选列表，未选中
                holder.userTag.setVisibility(View.VISIBLE);
                holder.userTag.setImageResource(R.drawable.ulist_select);
                break;
            case 2 : //多选列表，已选中
                holder.userTag.setVisibility(View.VISIBLE);
                holder.userTag.setImageResource(R.drawable.ulist_selected);
                break;
            case 3: // 添加成员
                holder.userTag.setVisibility(View.VISIBLE);
                holder.userTag.setImageResource(R.drawable.ulist_adduser);
                break;
            case  4: // 删除成员
                holder.userTag.setVisibility(View.VISIBLE);
                holder.userTag.setImageResource(R.drawable.ulist_delete);
                break;

        }


        // Only flags 1 and 2 show a role badge, each with its own background; any other value
        // hides it.
        switch ((int)userMap.get("flags")){
            case 1: // 群主
                holder.userRange.setVisibility(View.VISIBLE);
                holder.userRange.setText("群主");
                holder.userRange.setBackground(context.getResources().getDrawable(R.drawable.ulist_owner));
                break;
            case 2: // 管理员
                holder.userRange.setVisibility(View.VISIBLE);
                holder.userRange.setText("管理员");
                holder.userRange.setBackground(context.getResources().getDrawable(R.drawable.user__range_back));
                break;
            default: //普通用户
                holder.userRange.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // Zero until setData has supplied both lists, which keeps getView and getHeaderView from
        // reading a null list.
        if (userList == null || headerList == null){
            return 0;
        }else {
            return userList.size();
        }

    }

    /**
     * Rows with equal ids share one header in the sticky-header list.
     */
    @Override
    public long getHeaderId(int position) {
        return (int)userList.get(position).get("headerid");
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;

        if(convertView != null){
            holder = (HeaderHolder) convertView.getTag();
        }else{
            holder =new HeaderHolder();
            convertView = inflater.inflate(R.layout.ulist_header, null);
            holder.headerText = (TextView) convertView.findViewById(R.id.ulist_header);
            convertView.setTag(holder);
        }
        // headerid doubles as an index into headerList, e.g. headerid 2 shows the title of
        // headerList.get(2), so it must be within that list's bounds.
        holder.headerText.setText((String)headerList.get((int)userList.get(position).get("headerid")).get("title"));
        return convertView;
    }

    class HeaderHolder{
        TextView headerText;
    }
}
