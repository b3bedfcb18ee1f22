/*
 * Turns each push payload, a JSON string, into a Netable and acts on its action field. Depending
 * on the action it updates the local database through DBOperate, edits the shared
 * Contants.knockList, sends app broadcasts, posts status-bar notifications and calls the one
 * registered OnRecListener with a numeric code. Door events such as knock, open, invite and the
 * exit variants are written to chat history through inserDB. inserDB, like addNotification, only
 * acts when the user id matches an entry in the family's member list. A process-wide singleton
 * holds the context, parser and DB helper. Some branches start background threads for network
 * calls, and those threads read onRecListener when they finish.
 */
package com.melsatix.he.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.melsatix.he.FindJiaYuanActivity;
import com.melsatix.he.MainGroupAcitivity;
import com.melsatix.he.MyApplication;
import com.melsatix.he.R;
import com.melsatix.he.chat.ChatGT;
import com.melsatix.he.chat.ChatHelper;
import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.EMMessage;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetAnalytic;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.net.NetConnection1;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.Cutils;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.ISharedPref;
import com.melsatix.he.utils.JsonUtils;
import com.melsatix.he.utils.L;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ReceiverHelper {
    /**
     * Created lazily by getInstanse and kept for the life of the process, so the context it
     * captures is the one from the first call.
     */
    private static ReceiverHelper receiverH = null;
    private Context context = null;
    private NetAnalytic mInfoAnalysis = null;
    /**
     * At most one listener at a time. Every branch checks for null before calling it, so with no
     * listener the database and broadcast work still runs, except where a branch puts that work
     * inside the null check.
     */
    OnRecListener onRecListener = null;

    /**
     * Also fills dbOperate, whose declaration appears further down the class.
     */
    private ReceiverHelper(Context con) {
        mInfoAnalysis = NetAnalytic.getInstance();
        this.context = con;
        dbOperate = DBOperate.getInstance(context);
    }

    /**
     * The context argument is used only on the first call. Later calls return the existing
     * instance and ignore whatever context they pass.
     */
    public static ReceiverHelper getInstanse(Context con) {
        if (receiverH == null) {
            receiverH = new ReceiverHelper(con);
        }
        return receiverH;
    }

    public interface OnRecListener {
        void onTop(int what, String uid, String familyId);
    }

    public void setOnRecListener(OnRecListener onRec) {
        this.onRecListener = onRec;
    }

    /**
     * After this, branches skip their listener call. The notice thread reads the field only when
     * its request returns, so removal also affects a fetch already in flight.
     */
    public void removeOnRecListener() {
        this.onRecListener = null;
    }

    /**
     * Assigned in the constructor and shared by every handler in this class.
     */
    private DBOperate dbOperate;
    /**
     * Entry point for one push payload. If parsing throws, the error is printed, jsonNetable stays
     * null and nothing else happens. Actions are compared as literal.equals(value), so a null or
     * unknown action falls through every branch without error. Many listed actions have empty
     * branches and are received but ignored.
     */
    public void doReceiver(String jsonData) {
        Netable jsonNetable = null;
        try {
            jsonNetable = mInfoAnalysis.jsonObj(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonNetable != null) {
            // Final so the anonymous thread in the notice branch can capture it.
            final String familyId = jsonNetable.getFamilyid();
            if ("notice_add".equals(jsonNetable.getAction())) {
                // The notification is posted before the detail is fetched, so it shows even when
                // the later request fails.
                this.addnotifacation("公告", "客厅有新公告");
                final String ntiid = jsonNetable.getNoticeid();

                // The network fetch runs on its own thread, so doReceiver returns before the
                // notice is stored or broadcast.
                new Thread() {

                    @Override
                    public void run() {
                        HashMap<String, String> parMap = new HashMap<String, String>();
                        parMap.put("self", MyApplication.getUser_2()
                                .getUserid());
                        // Uses the first entry of list_my as the family, so it requires that list
                        // to be non-empty.
                        parMap.put("family",MyApplication.getAboutMyFamily().getList_my().get(0).getFamilyid());
                        parMap.put("notice",ntiid);

                        Netable result = NetConnection.getInstanse().conn(
                                "familynotice.aspx", "detail", parMap);

                        // Only a non-null result reporting "success" is stored. Any other outcome
                        // leaves the database and UI unchanged.
                        if (result != null && "success".equals(result.getResult())) {



                            // Stores the notice JSON first, then sends NOTICE and Message, so
                            // receivers that reload from the database already see the new notice.
                            DBOperate.getInstance(context).insertnotice2(
                                    result.getJson());
                            Intent intentBC = new Intent(ReceiverHelper.NOTICE);
                            MyApplication.getContext().sendBroadcast(intentBC);

                            Intent intentBC1 = new Intent(ReceiverHelper.Message);
                            MyApplication.getContext().sendBroadcast(intentBC1);

                            if(onRecListener!=null){
                                onRecListener.onTop(1,
                                        ntiid,familyId);
                            }
                        }
                    }

                }.start();
            } else if ("notice_delete".equals(jsonNetable.getAction())) {
                // 删的是客厅公告条上的那条: 清掉, 客厅随 NOTICE 刷新
                Netable latest = DBOperate.getInstance(context).querynotice2();
                // Clears only when the deleted notice is the one currently stored. Deleting an
                // older notice changes nothing locally.
                if (latest != null && latest.getNoticeid().equals(jsonNetable.getNoticeid())) {
                    DBOperate.getInstance(context).dnotice2();
                    MyApplication.getContext().sendBroadcast(new Intent(ReceiverHelper.NOTICE));
                }
            } else if ("post".equals(jsonNetable.getAction())) {
            } else if ("post_authority".equals(jsonNetable.getAction())) {
            } else if ("post_delete".equals(jsonNetable.getAction())) {
            } else if ("heart".equals(jsonNetable.getAction())) {
            } else if ("heart_cancel".equals(jsonNetable.getAction())) {
            } else if ("reply".equals(jsonNetable.getAction())) {
            } else if ("reply_delete".equals(jsonNetable.getAction())) {
            } else if ("msg".equals(jsonNetable.getAction())) {


                // A new application message produces a notification and bumps the badge counter on
                // the main activity, if that activity exists.
                addnotifacation("申请", "你有新的申请消息");
                //这个地方是用于申请广播修改

                try{
                    // Any exception while updating the badge is printed and swallowed, so the
                    // notification above still stands.
                    if(MainGroupAcitivity.mga!=null){
                        MainGroupAcitivity.mga.popint++;
                        // The badge shows the counter after the increment, for example popint 2
                        // becomes the text "3".
                        MainGroupAcitivity.mga.jtsz_1_msg_icon.setText(MainGroupAcitivity.mga.popint+"");
                        MainGroupAcitivity.mga.jtsz_1_msg_icon.setVisibility(View.VISIBLE);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }


            } else if ("join".equals(jsonNetable.getAction())) {
                Log.i("message", "====join");
                // Membership changed, so the family list is fetched again in the background.
                updateMyFamily();
            } else if ("widthdraw".equals(jsonNetable.getAction())) {
                // 申请撤销
                MainGroupAcitivity.refreshCM();
            } else if ("follow".equals(jsonNetable.getAction())) {
                // 申请关注
                MainGroupAcitivity.refreshCM();
            } else if ("follow_delete".equals(jsonNetable.getAction())) {
                // 解除关注
                try {
                    MainGroupAcitivity.refreshCM();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("dismiss".equals(jsonNetable.getAction())) {
                // useridtemp holds the dismissed family id. It is compared with the first family
                // in list_my: a different family only triggers a refresh, while the same family
                // sends this user back to the find screen after clearing local data.
                String useridtemp = jsonNetable.getFamilyid();
                String users = MyApplication.getAboutMyFamily()
                        .getList_my().get(0).getFamilyid();
                if (!useridtemp.equals(users)) {
                    updateMyFamily();
                } else {
                    startToFind();
                }
            } else if ("photo_add".equals(jsonNetable.getAction())) {
            } else if ("photo_delete".equals(jsonNetable.getAction())) {
            } else if ("video_add".equals(jsonNetable.getAction())) {

            } else if ("video_delete".equals(jsonNetable.getAction())) {

            } else if ("baby_add".equals(jsonNetable.getAction())) {

            } else if ("baby_delete".equals(jsonNetable.getAction())) {


            } else if ("baby_grow_add".equals(jsonNetable.getAction())) {

            } else if ("baby_grow_delete".equals(jsonNetable.getAction())) {


            } else if ("baby_record_add".equals(jsonNetable.getAction())) {

            } else if ("baby_record_delete".equals(jsonNetable.getAction())) {

            } else if ("baby_delete".equals(jsonNetable.getAction())) {

            } else if ("door_knock".equals(jsonNetable.getAction())) {
                dbOperate.getFamily(jsonNetable.getFamilyid());
                Log.i("konck","==s000==="+Contants.knockList.size());
                String tempid=jsonNetable.getUserid();
                // knockList dedupes knocks by user. A repeat knock from a listed user only sends
                // Message. A first knock adds the user and calls onTop(1).
                if(Contants.knockList.contains(tempid)) {
                    Log.i("konck","==s333"+Contants.knockList.size());
                    Intent intentBC1 = new Intent(ReceiverHelper.Message);
                    MyApplication.getContext().sendBroadcast(intentBC1);
                }else{
                    Contants.knockList.add(tempid);
                    Log.i("konck","==s22"+Contants.knockList.size());
                    if (onRecListener != null) {
                        L.d("onTop(2");
                        onRecListener.
                                onTop(1, jsonNetable.getUserid(), jsonNetable.getFamilyid());
                    }

                }

                // A knock record (code 1, typeMessage 4) is written only when queryChatOne returns
                // no rows for this family and user, so repeated knocks do not pile up.
                ArrayList<EMMessage> list = dbOperate.queryChatOne(jsonNetable.getFamilyid(), jsonNetable.getUserid(),1);
                if(list.size()==0){
                    inserDB(1, jsonNetable.getFamilyid(), jsonNetable.getUserid(), 4);
                }
                Log.i("message", "收到敲门推送");
                // The notification name comes from the first family's follow list. It uses rename,
                // falls back to realname when rename is null or empty, and falls back to "" when
                // both are null. A notification is posted for every matching entry.
                ArrayList<Netable> listfollow = MyApplication.getAboutMyFamily().getList_my().get(0).getFollow_list();
                L.d("listfollowlistfollow:"+listfollow.size());
                for(int j=0;j<listfollow.size();j++){
                    if(listfollow.get(j).getUserid().equals(jsonNetable.getUserid())){
                        String name=listfollow.get(j).getRename();
                        if(name==null||"".equals(name)) name=listfollow.get(j).getRealname();
                        if(name==null) name="";
                        addnotifacation("敲门",name+"来串门");
                    }
                }
                Log.i("konck","==s2"+Contants.knockList.size());
            } else if ("door_open".equals(jsonNetable.getAction())) {

                // Any door opening ends all pending knocks, so a later knock from the same user
                // counts as new again.
                Contants.knockList.clear();

                Log.i("konck","open Contants.knockList.clear();");
                String useridtemp = jsonNetable.getUserid();
                String users = MyApplication.getUser_2().getUserid();

                // When my own id is in the payload, my door was opened. The steps are: join the
                // chat, notify the listener with the opener's id, mark the family open, record the
                // event, broadcast open_door and show a notification.
                if (useridtemp.equals(users)) {

                    ChatHelper.getInstance().join(jsonNetable.getFamilyid(), "");

                    if (onRecListener != null) {
                        onRecListener.
                                onTop(5, jsonNetable.getOpen_userid(), jsonNetable.getFamilyid());
                    }

                    // 保存为开门状态
                    Family family = dbOperate.getFamily(jsonNetable
                            .getFamilyid());
                    // No family row yet, so one is created already marked open (1) with empty
                    // remaining fields.
                    if (family == null) {
                        dbOperate.insertFamly(jsonNetable.getFamilyid(), 1, "",
                                "", "");
                    } else {
                        dbOperate.modifyFamilyIsOpen(jsonNetable.getFamilyid(),
                                1);
                    }
                    // 保存该开门消息
                    inserDB(5, jsonNetable.getFamilyid(),
                            jsonNetable.getOpen_userid(), 2);

                    // This action string is a raw literal, not one of the constants below, so
                    // receivers must register for exactly "open_door".
                    Intent intentBC = new Intent("open_door");
                    intentBC.putExtra("familyId", jsonNetable.getFamilyid());
                    MyApplication.getContext().sendBroadcast(intentBC);

                    // Posts the "开门" notification only if open_userid is found in the family's
                    // member list.
                    addNotification(5, jsonNetable.getFamilyid(),
                            jsonNetable.getOpen_userid());
                } else {
                    // 别人开门
                    if (onRecListener != null) {
                        L.d("onTop(2");
                        onRecListener
                                .onTop(6, jsonNetable.getUserid(), jsonNetable.getFamilyid());
                    }
                    // Another user's door opened. This is recorded as code 6 with typeMessage 3,
                    // whether or not a listener is registered.
                    inserDB(6, jsonNetable.getFamilyid(),
                            jsonNetable.getUserid(), 3);
                }

            } else if ("exit_passive".equals(jsonNetable.getAction())) {//被别人踢出的
                Log.i("member","收到了别人被踢出的通知" );
                String useridtemp = jsonNetable.getUserid();
                String users = MyApplication.getUser_2().getUserid();

                // Kicked out myself: leave the chat, run exit() for the full cleanup, then
                // broadcast COMEIN. The family row is closed here only when a listener is
                // registered, although exit() already sets it to 0.
                if (useridtemp.equals(users)) {// 我被踢出了！
                    // 关闭聊天群，插入数据库离开为为0
                    ChatHelper.getInstance().joinOut(
                            jsonNetable.getFamilyid());
                    exit(jsonNetable.getFamilyid());
                    if (onRecListener != null) {
                        Family fa = dbOperate
                                .getFamily(jsonNetable.getFamilyid());
                        if (fa == null) {
                            dbOperate.insertFamly(jsonNetable.getFamilyid(),
                                    0, "", "", "");
                        } else {
                            dbOperate.modifyFamilyIsOpen(
                                    jsonNetable.getFamilyid(), 0);
                        }
                        onRecListener.
                                onTop(10, jsonNetable.getUserid(), jsonNetable.getFamilyid());

                    }
                    // Removes my join record for this family whether or not a listener exists.
                    dbOperate.deletJoinYG(jsonNetable.getFamilyid(),
                            jsonNetable.getUserid());
                    Intent intentBCxx = new Intent(ReceiverHelper.COMEIN);
                    MyApplication.getContext().sendBroadcast(intentBCxx);
                } else {// 别人被踢出了
                    // The join record of the removed member is deleted only when a listener is
                    // registered. The code 9 history record below is written either way.
                    if (onRecListener != null) {
                        Log.i("member","收到了别人被踢出的通知" );
                        dbOperate.deletJoinYG(jsonNetable.getFamilyid(),jsonNetable.getUserid());
                        onRecListener.
                                onTop(9, jsonNetable.getUserid(), jsonNetable.getFamilyid());
                    }
                    inserDB(9, jsonNetable.getFamilyid(),
                            jsonNetable.getUserid(), 5);
                }

            } else if ("exit_automatic".equals(jsonNetable.getAction())) {//自动关门退出的

                Log.i("member","收到了主动退出的的通知" );
                String useridtemp = jsonNetable.getUserid();
                String users = MyApplication.getUser_2().getUserid();

                // The same cleanup as being kicked, except that exit() is not called and COMEIN is
                // not sent.
                if (useridtemp.equals(users)) {// 我主动退出了！
                    // 关闭聊天群，插入数据库离开为为0
                    ChatHelper.getInstance().joinOut(
                            jsonNetable.getFamilyid());
                    if (onRecListener != null) {
                        Family fa = dbOperate
                                .getFamily(jsonNetable.getFamilyid());

                        dbOperate.deletJoinYG(jsonNetable.getFamilyid(),jsonNetable.getUserid());



                        if (fa == null) {
                            dbOperate.insertFamly(jsonNetable.getFamilyid(),
                                    0, "", "", "");
                        } else {
                            dbOperate.modifyFamilyIsOpen(
                                    jsonNetable.getFamilyid(), 0);
                        }
                        onRecListener.
                                onTop(10, jsonNetable.getUserid(), jsonNetable.getFamilyid());

                    }


                    // Code 10 makes inserDB set the open flag to 0, so the family ends up closed
                    // even with no listener. The record is stored against open_userid, not the
                    // leaving user.
                    inserDB(10, jsonNetable.getFamilyid(),
                            jsonNetable.getOpen_userid(), 2);
                } else {// 别人主动退出了
                    if (onRecListener != null) {
                        Log.i("member","收到了主动退出的的通知" );

                        dbOperate.deletJoinYG(jsonNetable.getFamilyid(),jsonNetable.getUserid());
                        onRecListener.
                                onTop(9, jsonNetable.getUserid(), jsonNetable.getFamilyid());
                    }
                    inserDB(9, jsonNetable.getFamilyid(),
                            jsonNetable.getUserid(), 5);
                }

            }else if ("exit_active".equals(jsonNetable.getAction())) {//主动关门退出的

                Log.i("member","收到了主动退出的的通知" );
                String useridtemp = jsonNetable.getUserid();
                String users = MyApplication.getUser_2().getUserid();

                // This handling is the same, step for step, as exit_automatic.
                if (useridtemp.equals(users)) {// 我主动退出了！
                    // 关闭聊天群，插入数据库离开为为0
                    ChatHelper.getInstance().joinOut(
                            jsonNetable.getFamilyid());
                    if (onRecListener != null) {
                        Family fa = dbOperate
                                .getFamily(jsonNetable.getFamilyid());
                        dbOperate.deletJoinYG(jsonNetable.getFamilyid(),jsonNetable.getUserid());
                        if (fa == null) {
                            dbOperate.insertFamly(jsonNetable.getFamilyid(),
                                    0, "", "", "");
                        } else {
                            dbOperate.modifyFamilyIsOpen(
                                    jsonNetable.getFamilyid(), 0);
                        }
                        onRecListener.
                                onTop(10, jsonNetable.getUserid(), jsonNetable.getFamilyid());

                    }


                    inserDB(10, jsonNetable.getFamilyid(),
                            jsonNetable.getOpen_userid(), 2);
                } else {// 别人主动退出了
                    if (onRecListener != null) {
                        dbOperate.deletJoinYG(jsonNetable.getFamilyid(),jsonNetable.getUserid());
                        onRecListener.
                                onTop(9, jsonNetable.getUserid(), jsonNetable.getFamilyid());
                    }
                    inserDB(9, jsonNetable.getFamilyid(),
                            jsonNetable.getUserid(), 5);
                }

            } else if ("invite".equals(jsonNetable.getAction())) {

                Log.i("aa","jsonNetable.getInviteeids()"+jsonNetable.getInviteeids());
                    // The invitee list is comma-separated, for example "a,b" gives ["a","b"].
                    // split never returns an empty array for a non-null string, so the length
                    // check below always passes.
                    String uidtemp[] = jsonNetable.getInviteeids().split(",");

                if (uidtemp.length > 0) {
                    // First pass: only the entry equal to my own id triggers the open sequence,
                    // using code 11 and the inviter's id as userid.
                    for (int i = 0; i < uidtemp.length; i++) {
                            boolean ishas=false;
                        if (uidtemp[i].equals(MyApplication.getUser_2()
                                .getUserid())) {
                            ishas=true;
                        }
                        Log.i("aa","aa"+ishas);
                        // 连通聊天
                        if(ishas){
                            ChatHelper.getInstance().join(jsonNetable.getFamilyid(), "");
                            // 该家园有人开门了
                            if (onRecListener != null) {
                                onRecListener.
                                        onTop(11, jsonNetable.getUserid(), jsonNetable.getFamilyid());
                            }

                            // 保存为开门状态
                            Family family = dbOperate.getFamily(jsonNetable
                                    .getFamilyid());
                            if (family == null) {
                                dbOperate.insertFamly(jsonNetable.getFamilyid(), 1, "",
                                        "", "");
                            } else {
                                dbOperate.modifyFamilyIsOpen(jsonNetable.getFamilyid(),
                                        1);
                            }
                            // 保存该开门消息
                            inserDB(11, jsonNetable.getFamilyid(),
                                    jsonNetable.getUserid(), 2);

                            Intent intentBC = new Intent("open_door");
                            intentBC.putExtra("familyId", jsonNetable.getFamilyid());
                            // The same open_door broadcast as a direct door opening, so receivers
                            // cannot tell an invite from an opening by this intent alone.
                            MyApplication.getContext().sendBroadcast(intentBC);

                            addNotification(11, jsonNetable.getFamilyid(),
                                    jsonNetable.getUserid());
                        }

                       }
                }









                if (uidtemp.length > 0) {
                    // Second pass, which runs after my own entry is handled: every other invitee
                    // gets a code 6 record with typeMessage 3. The listener is told only when one
                    // is registered, but the record is inserted in both branches.
                    for (int i = 0; i < uidtemp.length; i++) {
                        boolean ishas=false;
                        if (uidtemp[i].equals(MyApplication.getUser_2()
                                .getUserid())) {
                            ishas=true;
                        }
                        Log.i("aa","aa"+ishas);
                        if(!ishas){
                            if (onRecListener != null) {
                                onRecListener.onTop(6, uidtemp[i], jsonNetable.getFamilyid());
                                this.inserDB(6, jsonNetable.getFamilyid(), uidtemp[i], 3);
                            }else{
                                this.inserDB(6, jsonNetable.getFamilyid(), uidtemp[i], 3);
                            }


                        }


                    }
                }

            }
        }
    }



    /**
     * Leaves the family completely. It reports the exit to ChatGT together with a list of follower
     * ids, deletes the join data, leaves the chat group and marks both fid and Contants.gid as
     * closed. The exit report and the join deletion use Contants.gid, not fid.
     */
    public void exit(String fid) {

        StringBuffer sb = new StringBuffer();
        ArrayList<Netable> memberkrList = dbOperate.gethomeFollowers(fid);
        for (int i = 0; i < memberkrList.size(); i++) {
            // Builds ids joined by commas with a trailing comma, for example "u1,u2,".
            sb.append(memberkrList.get(i).getUserid() + ",");
        }
        // Drops the trailing comma, so "u1,u2," becomes "u1,u2". With no followers the buffer
        // stays empty and "" is sent.
        if (sb.length() > 0) {
            sb = sb.delete(sb.length() - 1, sb.length());
        }

        ChatGT.getInstanse();
        ChatGT.activeexit(Contants.gid, sb.toString());
        dbOperate.deletJoin(Contants.gid);
        dbOperate.modifyFamilyIsOpen(fid, 0);
        ChatHelper.getInstance().joinOut(fid);
        dbOperate.modifyFamilyIsOpen(Contants.gid, 0);

    }





    /**
     * 通知栏推送
     */
    public void addnotifacation(String longtext, String shorttext) {
        // Every call uses notification id 1, so a new notification replaces the previous one
        // instead of stacking.
        NotificationManager mNotificationManager = (NotificationManager) context
                .getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);

        Notification n = new Notification(R.drawable.ic_launcher, // 图标
                shorttext, // 状态栏提示文字
                System.currentTimeMillis());

        // 创建一个启动其他Activity的Intent
        Intent intents = new Intent(context, MainGroupAcitivity.class);
        // NEW_TASK is set because the activity may be started from a non-Activity context.
        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 and flags 0 mean each call gets the same PendingIntent slot for this
        // intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intents, 0);

        n.setLatestEventInfo(context, longtext, // 展开标题
                shorttext,// 展开文本
                contentIntent // 意图
        );

        // Only when another app is on top does the notification cancel itself on tap and vibrate
        // with its own pattern. In the foreground it keeps the constructor's defaults.
        if (isApplicationBroughtToBackground(MyApplication.getApplication()
                .getApplicationContext())) {
            // 应用在后台
            n.flags = Notification.FLAG_AUTO_CANCEL;
            // Clears the default vibration bit so the explicit pattern below is the one used.
            n.defaults &= ~Notification.DEFAULT_VIBRATE;
            // The pattern alternates off and on durations in milliseconds, starting with a wait:
            // wait 1 s, vibrate 1 s, wait 1 s, vibrate 1 s, wait 1 s.
            long[] vibrates = { 1000, 1000, 1000, 1000, 1000 }; // 振动节奏
            n.vibrate = vibrates;
        }
        mNotificationManager.notify(1, n);
    }

    // 判断是否在后台
    public boolean isApplicationBroughtToBackground(final Context context) {
        // Looks only at the single most recent task. It returns true when that task's top activity
        // belongs to another package. A null or empty task list yields false, which means it is
        // treated as foreground.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Fetches the family list in the background. On success with a non-empty list_my, it stores
     * all users and caches the JSON under "user_family". An empty list leaves local data
     * untouched, and any exception, including a null result field, is printed and dropped.
     */
    private void updateMyFamily() {
        new Thread(new Runnable() {

            @Override
            public void run() {



                try {

                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("self", MyApplication.getUser_2().getUserid());

                    AboutMyFamily family = (AboutMyFamily) NetConnection1
                            .getInstanse().conn("refresh.aspx",
                                    "family_list", map,
                                    AboutMyFamily.class);

                    if (family != null
                            && family.getResult().equals("success")) {

                        if (family.getList_my().size() == 0) {
                        } else {

                            try {
                                dbOperate.insertAllUser(family);
                                // This is the same preference key that startToFind sets to null,
                                // so the two stay in step.
                                ISharedPref.getPref(context).putStringValue(
                                        "user_family", JsonUtils.obj2Json(family));

                                L.d("更新接口已更新");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }





            }
        }).start();
    }
    /**
     * Local teardown comes first: unbind the push alias, drop the cached family and clear every
     * table. A failure there is printed, but navigation still goes ahead. It then opens the find
     * screen with laiyuan=1 and finishes the main activity and application.
     */
    private void startToFind() {
        try {
            PushManager
                    .getInstance()
                    .unBindAlias(
                            context,
                            MyApplication.getUser_2().getUserid(),
                            false);
            ISharedPref.getPref(context).putStringValue("user_family",
                    null);
            Cutils.clearAllDB(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, FindJiaYuanActivity.class);
        intent.putExtra("laiyuan", 1);
        // Needed because context may be an application context, which cannot start an activity
        // without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        try {
            // This is inside a try because mga may be null when the main activity is not alive.
            MainGroupAcitivity.mga.finish();
            MyApplication.exit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Broadcast action strings. Receivers must register with these exact values, and COMEIN has no
     * package prefix.
     */
    public final static String Message = "com.melsatix.he.message";
    public final static String NOTICE = "com.melsatix.he.notice";
    public final static String COMEIN = "comin";
    public final static String KNOCK="com.melsatix.he.knock";
    /**
     * Looks up userid among the family's members and shows a notification using that member's
     * display name: "开门" for code 5 and "邀请" for code 11. The EMMessage built here only carries
     * the name and is never stored. Other codes or an unknown user produce no notification.
     */
    public void addNotification(int knockId,String familyid,String userid){

        ArrayList<Netable> listfollow = dbOperate.getAllUser(
                familyid);

        for(int j=0;j<listfollow.size();j++){

            Log.i("join","userid=="+listfollow.get(j).getUserid().equals(userid));
            if(listfollow.get(j).getUserid().equals(userid)){
                EMMessage emm = new EMMessage();
                emm.setKnockID(knockId);
                emm.setUserId(userid);
                emm.setGroupId(familyid);
                emm.setType(1);
                emm.setDirect(1);
                emm.setChatUnit(1);


                // Codes 5 and 11 put the name in openName, which the notification text reads
                // below. Other codes use nikename.
                if(knockId==5||knockId==11){//如果开门
                    String name=listfollow.get(j).getRename();
                    // Name fallback: rename when it is non-empty, otherwise realname, otherwise
                    // "".
                    if(name==null||"".equals(name)) name=listfollow.get(j).getRealname();
                    if(name==null) name="";
                    Log.i("aa", "(knockId==5||knockId==11)" + emm.getOpenName());
                    emm.setOpenName(name);
                }else{
                    String name=listfollow.get(j).getRename();
                    Log.i("join","name "+name);
                    if(name==null||"".equals(name)) name=listfollow.get(j).getRealname();
                    if(name==null) name="";
                    emm.setNikename(name);
                }
                Log.i("aa", "(knockId==5||knockId==11)");
                if (knockId == 1||knockId==11||knockId==5) {//如果是敲门
                    Log.i("aa", "(knockId==5||knockId==11) setunread=0");
                    emm.setIsread(0);
                } else {
                    emm.setIsread(1);
                }

                emm.setMsgTime(""
                        + System.currentTimeMillis());
                emm.setIconURL(listfollow.get(j).getPortrait_200());
                emm.setVedioURL("");
                emm.setVoiceTime("");
                emm.setMessage("");
                emm.setImg("");
                emm.setVoice("");
                emm.setLocalvedioURL("");
                emm.setLocalvoice("");
                emm.setLocalimg("");



                // For example, with a member renamed "Li", code 5 shows "Li给你开门". A member with no
                // names gives just "给你开门".
                if(knockId==5){
                    addnotifacation("开门", emm.getOpenName()+"给你开门");
                }
                if(knockId==11)
                    addnotifacation("邀请", emm.getOpenName()+"邀请你串门");



            }
        }


    }

    public void inserDB(int knockId,String familyid,String userid,int typeMessage){
        ArrayList<Netable> listfollow = dbOperate.getAllUser(
                familyid);


        // Opening codes set the family open and reset all pending knocks. The flag read back
        // afterwards is only logged.
        if (knockId == 5||knockId==11) {

            Log.i("join","userid"+userid);
            Log.i("join","familyId"+familyid);

            //开门
            dbOperate.modifyFamilyIsOpen(familyid, 1);
            Contants.knockList.clear();

            Log.i("konck","open2 Contants.knockList.clear();");
            Family family = dbOperate.getFamily(familyid);
            boolean isopen;
            if (family == null) {
                isopen=false;
            } else {
                Integer isopen1 = family.getIsopen();
                if (isopen1 == 0) {
                    isopen= false;
                } else {
                    isopen= true;
                }
            }
            Log.i("message","  Receiver==isopen"+isopen);



        }

        // Code 10 closes the family, which is why the self-exit branches end up closed without a
        // listener.
        if (knockId == 10) {//关门

            dbOperate.modifyFamilyIsOpen(familyid, 0);
        }
        Log.i("join","执行");
        Log.i("join","集合的大小"+listfollow.size());
        Log.i("join","knockid"+knockId);
        Log.i("join","userid"+userid);
        for(int j=0;j<listfollow.size();j++){

            Log.i("join","userid=="+listfollow.get(j).getUserid().equals(userid));
            // A user listed twice in the member list gets two identical rows.
            if(listfollow.get(j).getUserid().equals(userid)){
                EMMessage emm = new EMMessage();
                emm.setKnockID(knockId);
                emm.setUserId(userid);
                emm.setGroupId(familyid);
                emm.setType(1);
                emm.setDirect(1);
                emm.setChatUnit(1);


                if(knockId==5||knockId==11){//如果开门
                    String name=listfollow.get(j).getRename();
                    if(name==null||"".equals(name)) name=listfollow.get(j).getRealname();
                    if(name==null) name="";
                    Log.i("aa", "(knockId==5||knockId==11)" + emm.getOpenName());
                    emm.setOpenName(name);
                }else{
                    String name=listfollow.get(j).getRename();
                    Log.i("join","name "+name);
                    if(name==null||"".equals(name)) name=listfollow.get(j).getRealname();
                    if(name==null) name="";
                    emm.setNikename(name);
                }
                Log.i("aa", "(knockId==5||knockId==11)");
                // Knock and open events (1, 5, 11) are stored unread (0). Every other code is
                // stored as read (1).
                if (knockId == 1||knockId==11||knockId==5) {//如果是敲门
                    Log.i("aa", "(knockId==5||knockId==11) setunread=0");
                    emm.setIsread(0);
                } else {
                    emm.setIsread(1);
                }

                // The time is stored as a decimal string of epoch milliseconds.
                emm.setMsgTime(""
                        + System.currentTimeMillis());
                emm.setIconURL(listfollow.get(j).getPortrait_200());
                emm.setVedioURL("");
                emm.setVoiceTime("");
                emm.setMessage("");
                emm.setImg("");
                emm.setVoice("");
                emm.setLocalvedioURL("");
                emm.setLocalvoice("");
                emm.setLocalimg("");

                // Callers pass 4 for a knock, 2 for my door opening or my own exit, 3 for
                // another's opening and 5 for another member leaving.
                emm.setTypeMessage(typeMessage);

                Log.i("join", "插入数据库 ewceiver");
Log.i("aa", "(knockId==5||knockId==11) setunread=0  最后"+emm.getIsread());
                dbOperate.insertChat(emm);


                // Message is sent after the insert, so receivers that reload from the database see
                // the new row. It is sent once per inserted row.
                if (knockId == 1||knockId==11||knockId==5) {//如果是敲门
                    Intent intentBC1 = new Intent(ReceiverHelper.Message);
                    MyApplication.getContext().sendBroadcast(intentBC1);
                }

                Log.i("konck","==s3"+Contants.knockList.size());
            }
        }

    }
}
