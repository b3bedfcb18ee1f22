/*
 * Feeds a growth-record list in a BabyGrowFragment. Position 0 is a header built from the separate
 * baby record. The last position shows only the c_ll block. Every position in between shows one
 * record's date, age, height, weight and portrait. Views are recycled through ViewHolder, so each
 * branch of getView sets the visibility of the sub-views it relies on. Long-pressing a middle row
 * the current user owns opens a one-entry menu; confirming runs a grow_delete request on a new
 * thread, and on success the result returns through mHandler to refresh the fragment.
 */
package com.melsatix.he.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatix.he.LNdetailActivity;
import com.melsatix.he.MyApplication;
import com.melsatix.he.R;
import com.melsatix.he.chat.ImagePagerActivity;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.fragment.BabyGrowFragment;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.T;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BabydetailAdapter extends BaseAdapter
{
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The constructor overwrites this with its baby argument, so the default instance is only used
     * if that argument is itself replaced later.
     */
    public Netable baby = new Netable();
    /**
     * Holds the most recent menu dialog so the confirmation handler can dismiss it; each long
     * press replaces it.
     */
    private Dialog mAlertDialog = null;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the adapter, so the
     * delete results posted to it run there.
     */
    final Handler mHandler = new Handler();
    final NetConnection conn = NetConnection.getInstanse();
    private BabyGrowFragment context;
    ArrayList<Netable> list_more;
    LayoutInflater inflater;
    DisplayImageOptions options;

    public BabydetailAdapter(BabyGrowFragment mineOrderFragment,
            ArrayList<Netable> list_more, Netable baby)
    {

        this.context = mineOrderFragment;
        this.baby = baby;
        this.list_more = list_more;
        // If the fragment has no activity, getActivity() returns null and the call throws; the
        // exception is caught and inflater stays null.
        try
        {
            inflater = (LayoutInflater) context.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Caches images in memory and on disk, decodes them as RGB_565 (2 bytes per pixel instead
        // of 4 for ARGB_8888), and shows baby_naizui while loading, on failure and for an empty
        // URI.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.baby_naizui)
                .showImageOnFail(R.drawable.baby_naizui)
                .showImageForEmptyUri(R.drawable.baby_naizui).delayBeforeLoading(0)
                .build();
    }

    /**
     * The framework's observable throws on a null observer, so null is ignored here instead of
     * being passed on.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        if (observer != null)
        {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public int getCount()
    {

        // Counts every list entry, but the entries at index 0 and at the last index are never read
        // for display; 5 entries give a header, 3 records and a closing row.
        return list_more.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list_more.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so they shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // Inflating with a null parent means the layout's root params are not resolved against
            // the list.
            convertView = inflater.inflate(R.layout.item_babydetail, null);
            holder = new ViewHolder();
            holder.b_ll = (LinearLayout) convertView.findViewById(R.id.b_ll);
            holder.c_ll = (LinearLayout) convertView.findViewById(R.id.c_ll);
            holder.m_tv = (TextView) convertView.findViewById(R.id.m_tv);
            holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
            holder.add_tv = (TextView) convertView.findViewById(R.id.add_tv);
            holder.cm_tv = (TextView) convertView.findViewById(R.id.cm_tv);
            holder.kg_tv = (TextView) convertView.findViewById(R.id.kg_tv);
            holder.icon_cv = (CircleImageView) convertView
                    .findViewById(R.id.icon_cv);
            holder.con_ll = (LinearLayout) convertView.findViewById(R.id.con_ll);
            holder.top_v = convertView.findViewById(R.id.top_v);
            holder.babyln_tv = (TextView) convertView.findViewById(R.id.babyln_tv);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // With an empty list the view is returned unbound; getCount is 0 in that case anyway.
        if (list_more != null && list_more.size() > 0)
        {

            final Netable bean = (Netable) getItem(position);
            convertView.setId(position);

            // The header is checked first, so a one-entry list shows only the header even though
            // position 0 is also the last one.
            if (position == 0)
            {
                holder.babyln_tv.setVisibility(View.GONE);
                holder.top_v.setVisibility(View.INVISIBLE);
                holder.b_ll.setVisibility(View.VISIBLE);
                holder.c_ll.setVisibility(View.GONE);
                holder.add_tv.setVisibility(View.VISIBLE);
                holder.con_ll.setVisibility(View.GONE);
                holder.m_tv.setVisibility(View.VISIBLE);
                holder.date_tv.setVisibility(View.VISIBLE);
                // The header takes the portrait and age from baby rather than from the list entry,
                // and the date is today's device date formatted year-month-day with dashes.
                imageLoader.displayImage(baby.getPortrait_200(), holder.icon_cv, options);
                holder.m_tv.setText(baby.getAge());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String ct = sdf.format(new Date());
                holder.date_tv.setText(ct);
            }
            else if ((list_more.size() - 1) == position)
            {
                holder.babyln_tv.setVisibility(View.GONE);
                holder.top_v.setVisibility(View.VISIBLE);
                holder.b_ll.setVisibility(View.GONE);
                holder.c_ll.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.top_v.setVisibility(View.VISIBLE);
                holder.b_ll.setVisibility(View.VISIBLE);
                holder.c_ll.setVisibility(View.GONE);
                holder.add_tv.setVisibility(View.GONE);
                holder.con_ll.setVisibility(View.VISIBLE);
                holder.m_tv.setVisibility(View.VISIBLE);
                holder.date_tv.setVisibility(View.VISIBLE);
                // getDate, getHeight, getWeight and getAge come straight from the record at this
                // position.
                String ct = bean.getDate();
                holder.date_tv.setText(ct);
                String cm = bean.getHeight();
                String kg = bean.getWeight();
                // The link is shown when postid is non-null and not "0" or empty. Otherwise it is
                // shown only if Contants.growMap has an entry for this growid. For example, postid
                // "0" with growid present in the map still shows the link.
                if(bean.getPostid()!=null&&!bean.getPostid().equals("0")&&!bean.getPostid().equals("")){
                    holder.babyln_tv.setVisibility(View.VISIBLE);
                }else{
                    holder.babyln_tv.setVisibility(View.GONE);
                    
                    LnNetable giN = Contants.growMap.get(bean.getGrowid());
                    if(giN != null){
                        holder.babyln_tv.setVisibility(View.VISIBLE);
                    }
                }
                
                // Listeners are set on every bind, replacing the previous ones, so a recycled row
                // opens its current record. The record goes to LNdetailActivity serialized under
                // "net", with "from" set to 2.
                holder.babyln_tv.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        Log.i("baby", "单击图片");
                        Log.i("baby", "baby"+bean.getPostid());
                        Intent in = new Intent();
                        in.setClass(context.getActivity(), LNdetailActivity.class);
                        in.putExtra("from", 2);
                        Bundle bb = new Bundle();
                        bb.putSerializable("net", bean);
                        in.putExtras(bb);
                        context.getActivity().startActivity(in);
                    }
                });

                // Trailing ".0" is cut off, so "75.0" becomes "75" while "75.5" is kept; height
                // and weight must be non-null here or endsWith throws.
                if (cm.endsWith(".0"))
                {
                    cm = cm.substring(0, cm.length() - 2);
                }
                if (kg.endsWith(".0"))
                {
                    kg = kg.substring(0, kg.length() - 2);
                }
                holder.cm_tv.setText(cm);
                holder.kg_tv.setText(kg);
                holder.m_tv.setText(bean.getAge());
                imageLoader.displayImage(bean.getPortrait_200(), holder.icon_cv, options);
                // The listener returns true even when the user is not the owner, so the long press
                // is always consumed and nothing else reacts to it.
                holder.con_ll.setOnLongClickListener(new OnLongClickListener()
                {

                    @Override
                    public boolean onLongClick(View v)
                    {
                        // Only the record's own poster gets the delete menu; getUserid() must be
                        // non-null for equals to run.
                        if (bean.getUserid().equals(MyApplication.getUser_2().getUserid()))
                        {
                            showSelectDialog(bean);
                        }
                        return true;
                    }
                });

            }
            // position is captured as final, so the header icon opens the baby's portrait and any
            // other row opens its record's portrait in ImagePagerActivity under "path".
            holder.icon_cv.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (position == 0)
                    {
                        Intent intent = new Intent(context.getActivity(), ImagePagerActivity.class);
                        intent.putExtra("path", baby.getPortrait_200());
                        context.getActivity().startActivity(intent);
                    
                    }
                    else{
                        Intent intent = new Intent(context.getActivity(), ImagePagerActivity.class);
                        intent.putExtra("path", bean.getPortrait_200());
                        context.getActivity().startActivity(intent);
                    
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * The dialog is shown before its window content is set, so the custom layout replaces what the
     * dialog installs when shown.
     */
    public void showSelectDialog(final Netable bean)
    {
        mAlertDialog = new AlertDialog.Builder(context.getActivity()).create();
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.self_select_dialog);
        // The view with id select_ce becomes the delete entry held in select_zhao; the view with
        // id select_zhao and the divider are hidden, leaving a single action.
        TextView select_zhao = (TextView) window.findViewById(R.id.select_ce);
        TextView select_ce = (TextView) window.findViewById(R.id.select_zhao);
        View line = window.findViewById(R.id.line);
        select_zhao.setText("删除");
        line.setVisibility(View.GONE);
        select_ce.setVisibility(View.GONE);
        select_zhao.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               // Building the confirmation dialog can throw, for example when getActivity()
               // returns null; such exceptions are caught and printed.
               try{
                AlertDialog.Builder bulider = new AlertDialog.Builder(context.getActivity());
                bulider.setTitle("提示");
                bulider.setMessage("确定删除吗?");
                bulider.setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The menu is closed before the request starts, so it does not stay open
                        // while the thread runs.
                        mAlertDialog.dismiss();
                        new Thread()
                        {
                            @Override
                            public void run()
                            {
                                // The server receives the owner id as self, the family id and the
                                // grow id, all taken from the long-pressed record.
                                HashMap<String, String> parMap = new HashMap<String, String>();
                                parMap.put("self", bean.getUserid());
                                parMap.put("family", bean.getFamilyid());
                                parMap.put("grow", bean.getGrowid());
                                final Netable result = conn.conn("unitbaby.aspx", "grow_delete", parMap);
                                // The outcome is handled on the handler's thread. A null result
                                // and the strings authority, none and fail each pass a different
                                // message to T.showShort. Only success calls onReRresh(true) on
                                // the fragment, and any other string does nothing.
                                mHandler.post(new Runnable()
                                {
                                    public void run()
                                    {
                                        if (result == null)
                                        {
                                            T.showShort(context.getActivity(), "网络不给力!");
                                        }
                                        else if ("authority".equals(result.getResult()))
                                        {
                                            T.showShort(context.getActivity(), "只有发布者有权限删除");
                                        }
                                        else if ("none".equals(result.getResult()))
                                        {
                                            T.showShort(context.getActivity(), "数据不存在");
                                        }
                                        else if ("fail".equals(result.getResult()))
                                        {
                                            T.showShort(context.getActivity(), "删除失败");
                                        }
                                        else if ("success".equals(result.getResult()))
                                        {
                                            context.onReRresh(true);
                                        }
                                    }
                                });
                            }
                        }.start();
                    }
                });
                // The negative button does nothing itself; AlertDialog buttons close the dialog on
                // click.
                bulider.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        
                    }
                });
                bulider.show();
               }catch(Exception e){
                   e.printStackTrace();
               }
            }
        });
    }

    /**
     * Caches the row's sub-views so findViewById runs once per inflated row; getView treats b_ll
     * and c_ll as alternatives depending on the row's position.
     */
    class ViewHolder
    {
        public LinearLayout b_ll = null;
        public LinearLayout c_ll;
        public TextView babyln_tv;
        public TextView m_tv;
        public TextView date_tv;
        public TextView add_tv;
        public TextView cm_tv;
        public TextView kg_tv;
        public CircleImageView icon_cv;
        public LinearLayout con_ll = null;
        public View top_v;
    }
}
