/*
 * Renders messages with a view holder: title, content, formatted time and an unread dot. Read
 * state is a list of keys, each the user id followed by the message id. The keys and the current
 * user id are reloaded in notifyDataSetChanged, or on the first getView if no notify has happened
 * yet. A message is read when its key appears in that list.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.New;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表：标题、内容、时间，未读的消息标题前有红点。已读记录是 MessageActivity 存下的
 * "用户id + 消息id"，每次 notifyDataSetChanged 时重新读取。保存调用方的列表本身。
 */
public class MessageAdapter extends BaseAdapter {
    private List<New> list;
    /**
     * Keys of read messages from SettingsManager; null until the first load.
     */
    private ArrayList<String> readIds;
    /**
     * Logged-in user's id, or empty when no one is logged in, so keys then match on message id
     * alone.
     */
    private String userId = "";

    public void setData(List<New> list) {
        this.list = list;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloaded before super so the rows redrawn by the notification see the latest read marks.
        loadReaded();
        super.notifyDataSetChanged();
    }

    private void loadReaded() {
        readIds = SettingsManager.getReadedMessage();
        Profile profile = SettingsManager.getLoginUser();
        userId = profile != null && profile.profile != null ? profile.profile.userId : "";
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public New getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView tvMessageDot;
        TextView tvMessageTitle;
        TextView tvMessageContent;
        TextView tvMessageTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_message, parent, false);
            holder = new ViewHolder();
            holder.tvMessageDot = (TextView) convertView.findViewById(R.id.tvMessageDot);
            holder.tvMessageTitle = (TextView) convertView.findViewById(R.id.tvMessageTitle);
            holder.tvMessageContent = (TextView) convertView.findViewById(R.id.tvMessageContent);
            holder.tvMessageTime = (TextView) convertView.findViewById(R.id.tvMessageTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Covers the first bind when notifyDataSetChanged has not yet been called.
        if (readIds == null) {
            loadReaded();
        }
        New message = getItem(position);
        holder.tvMessageTitle.setText(message.title);
        holder.tvMessageContent.setText(message.content);
        holder.tvMessageTime.setText(StringUtil.processTime(message.createdAt, "yyyy-MM-dd HH:mm"));

        // Example: user u1 and message m9 give key u1m9; the dot shows unless that exact key is
        // stored.
        boolean readed = readIds.contains(userId + message.id);
        holder.tvMessageDot.setVisibility(readed ? View.GONE : View.VISIBLE);
        // Read titles turn grey and unread stay black; both branches set the colour, so recycled
        // rows never keep the old one.
        holder.tvMessageTitle.setTextColor(parent.getResources().getColor(readed ? R.color.gray_text : R.color.black_text));
        return convertView;
    }
}
