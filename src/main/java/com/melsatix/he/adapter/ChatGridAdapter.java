/*
 * Binds a list of members to grid cells with a portrait, a name and the dc_cv icon. The name is
 * rename when it is not empty and realname otherwise. getIsOnline() equal to 1 enables the name
 * and hides dc_cv; any other value disables the name and shows dc_cv. addNewsItem appends to the
 * same list getView reads without notifying observers, so the grid picks up the entry only after
 * notifyDataSetChanged.
 */
package com.melsatix.he.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatix.he.R;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatGridAdapter extends BaseAdapter
{

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater mInflater;
    private List<Netable> mNetable;
    private Context context;
    DisplayImageOptions options;
    
    private DBOperate dbOperate;
    public ChatGridAdapter(Context context, List<Netable> mNetable)
    {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mNetable = mNetable;
        // Memory and disk caching, RGB_565 decoding, and jt_temp as the placeholder for loading,
        // failure and empty URIs.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.jt_temp)
                .showImageOnFail(R.drawable.jt_temp)
                .showImageForEmptyUri(R.drawable.jt_temp)
                .delayBeforeLoading(0)
                .build();
        
        dbOperate = DBOperate.getInstance(context);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
           if (observer != null) {
              super.unregisterDataSetObserver(observer);
          }
    }

    @Override
    public int getCount()
    {

        return mNetable.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return mNetable.get(arg0);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_grid, null);
            holder = new ViewHolder();
            holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            holder.dc_cv = (CircleImageView) convertView.findViewById(R.id.dc_cv);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Cells are bound only when the list is non-empty and the position lies within it;
        // otherwise the view keeps its previous content.
        if (mNetable.size() != 0&&mNetable!=null&&mNetable.size()>0&&
                mNetable.size()>position)
        {
            imageLoader.displayImage(mNetable.get(position).getPortrait_200(), holder.icon, options);
            
            // An empty rename falls back to realname; a null rename passes the first test and is
            // set as the text directly.
            if (!"".equals(mNetable.get(position).getRename()))
            {
                holder.tv.setText(mNetable.get(position).getRename());
            }
            else
            {
                holder.tv.setText(mNetable.get(position).getRealname());
            }
            // Both branches set both the enabled state and dc_cv, so a recycled cell never keeps
            // the previous member's online look.
            if (mNetable.get(position).getIsOnline() == 1)
            {
                holder.tv.setEnabled(true);
                holder.dc_cv.setVisibility(View.GONE);
            }
            else
            {
                holder.tv.setEnabled(false);
                holder.dc_cv.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }
    
    /**
     * 添加一条添加消息
     */
    public void addNewsItem(Netable netable)
    {
        mNetable.add(netable);
    }

    class ViewHolder
    {
        private CircleImageView icon;
        private TextView tv;
        private CircleImageView dc_cv;

    }
}
