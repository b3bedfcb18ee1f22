package com.melsatix.he.contact;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatix.he.BaseActivity;
import com.melsatix.he.R;
import com.melsatix.he.SearchJiayuanResultActivity;
import com.melsatix.he.entities.SearchJiayuan;
import com.melsatix.he.utils.L;
import com.melsatix.he.utils.T;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactActivity extends BaseActivity {

    class ThisContact {
        public String name;
        public String tel;

        public ThisContact(String name, String tel) {
            this.name = name;
            this.tel = tel;
        }
    }

    private SideBar sideBar;
    private TextView dialog;
    private ClearEditText mClearEditText;
    ContentResolver resolver;
    TextView name_tv;
    private SortAdapter adapter;
    private ListView sortListView;
    private LinearLayout top_ll;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    private PinyinComparator pinyinComparator;
    private ProgressBar center_progress;

    List<ThisContact> thisList = new ArrayList<>();
    /**
     * Column order must match PHONES_DISPLAY_NAME_INDEX and PHONES_NUMBER_INDEX.
     */
    String PHONES_PROJECTION[] = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER};
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;

    List<JiaYuanContact.Tongxujiayuan> tonList = new ArrayList<>();
    /**
     * Read from the "laiyuan" extra, default 0, and passed to the adapter and to
     * SearchJiayuanResultActivity.
     */
    int flag = 0;

    /**
     * Message what 1 carries the JiaYuanContact response requested with code 1 in getHttpRsult.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JiaYuanContact jiaYuanContact = (JiaYuanContact) msg.obj;
                    if (jiaYuanContact != null) {
                        if (jiaYuanContact.getResult().equals("success")) {
                            center_progress.setVisibility(View.GONE);
                            top_ll.setVisibility(View.VISIBLE);
                            if (tonList.size() > 0) {
                                tonList.clear();
                            }
                            tonList.addAll(jiaYuanContact.getList());

                            if (tonList != null && tonList.size() > 0) {

                                // Each returned user whose mobile equals a local number takes that
                                // local name. With duplicate numbers, the last match in thisList
                                // wins.
                                for (JiaYuanContact.Tongxujiayuan tongxujiayuan : tonList) {
                                    for (ThisContact thiscon : thisList) {
                                        if (tongxujiayuan.getMobile().equals(thiscon.tel)) {
                                            tongxujiayuan.setContactName(thiscon.name);
                                        }
                                    }
                                }
                                for (int i = 0; i < tonList.size(); i++) {
                                    L.d(tonList.toString());
                                }
                                // Sort letters are set before sorting with pinyinComparator.
                                tonList = filledData(tonList);
                                Collections.sort(tonList, pinyinComparator);
                                adapter.updateListView(tonList);
                            }
                        } else if ("none".equals(jiaYuanContact.getResult())) {
                            T.showShort(ContactActivity.this, "通讯录中没有家元好友");
                        } else {
                            T.showShort(ContactActivity.this, "通讯录中没有家元好友");
                        }

                    } else {
                        // A null response is reported as a network problem; "none" and any other
                        // result show the same toast.
                        T.showShort(ContactActivity.this, "网络不给力");
                    }
                    break;
            }
        }

    };


    @Override
    public void init() {
        flag = getIntent().getIntExtra("laiyuan", 0);
        setContentView(R.layout.act_contact);
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();
        top_ll = (LinearLayout) findViewById(R.id.top_ll);
        center_progress = (ProgressBar) findViewById(R.id.center_progress);
        name_tv = (TextView) findViewById(R.id.back_title_name);
        name_tv.setText("通讯录朋友");
        findViewById(R.id.back_title_back_ll).setOnClickListener(this);
        sideBar = (SideBar) findViewById(R.id.contact_sidrbar);
        dialog = (TextView) findViewById(R.id.contact_dialog);
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        adapter = new SortAdapter(this, tonList, flag);
        sortListView.setAdapter(adapter);

        //根据输入框输入值的改变来过滤搜索
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //根据输入框输入值的改变来过滤搜索
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        adapter.setAdapterObject(new SortAdapter.AdapterObject() {
            @Override
            public void getObject(JiaYuanContact.Tongxujiayuan it) {
                SearchJiayuan br = new SearchJiayuan();
                br.setMobile(it.getMobile());
                br.setPortrait_200(it.getPortrait_200());
                br.setRealname(it.getContactName());
                br.setUserid(it.getUserid());
                br.setSex(it.getSex());
                br.setRegion(it.getRegion());
                br.setResult("success");
                Intent intent = new Intent(ContactActivity.this, SearchJiayuanResultActivity.class);
                Bundle bd = new Bundle();
                bd.putInt("laiyuan", flag);
                bd.putSerializable("br", br);
                intent.putExtras(bd);
                startActivity(intent);
            }
        });
        // getContact and getSIMContacts must both fill thisList before getHttpRsult reads it. The
        // response comes back to the UI thread through handler.
        new Thread() {
            public void run() {
                getContact();
                getSIMContacts();
                getHttpRsult();
            }

            ;
        }.start();
    }

    private void getHttpRsult() {
        // With no contacts no request is sent, and the progress bar stays visible because it is
        // only hidden on a success response.
        if (thisList.size() > 0) {
            HashMap<String, String> hash = new HashMap();
            hash.put("self", "4");
            StringBuffer keyS = new StringBuffer();
            StringBuffer valueS = new StringBuffer();
            // Names and numbers are joined in the same order, so the i-th name pairs with the i-th
            // number. Contacts A/111 and B/222 give names "A,B" and mobiles "111,222", with no
            // comma after the last.
            for (int i = 0; i < thisList.size(); i++) {
                ThisContact thisContact = thisList.get(i);
                if (thisList.size() - 1 == i) {
                    keyS.append(thisContact.name);
                    valueS.append(thisContact.tel);
                } else {
                    keyS.append(thisContact.name).append(",");
                    valueS.append(thisContact.tel).append(",");
                }
            }
            hash.put("mobiles", valueS.toString());
            hash.put("names", keyS.toString());
            getDatas("usersearch.aspx", "mobile_list", hash, 1, handler, JiaYuanContact.class);
        }

    }


    /**
     * 为ListView填充数据
     */
    private List<JiaYuanContact.Tongxujiayuan> filledData(List<JiaYuanContact.Tongxujiayuan> date) {
        // Changes the entries in place and returns the same list. The first pinyin letter,
        // upper-cased, becomes the sort letter; anything outside A-Z becomes "#".
        for (int i = 0; i < date.size(); i++) {
            JiaYuanContact.Tongxujiayuan sortModel = date.get(i);

            //汉字转换成拼音
            String pinyin = characterParser.getSelling(sortModel.getContactName());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
        }
        return date;

    }

    /**
     * 得到手机通讯录联系人信息
     */
    void getContact() {

        if (resolver == null)
            resolver = getContentResolver();
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        Log.i("contact", "lianxiran " + phoneCursor.getCount());
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {

                // Every number of a contact becomes its own entry with spaces removed, so a
                // contact with two numbers appears twice.
                String phoneid = phoneCursor.getString(phoneCursor.getColumnIndex(Contacts._ID));
                String name = phoneCursor.getString(phoneCursor.getColumnIndex(Contacts.DISPLAY_NAME));
                String phoneNumber = null;
                Cursor phoneCs = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + phoneid, null, null);


                while (phoneCs.moveToNext()) {
                    phoneNumber = phoneCs.getString(phoneCs.getColumnIndex(Phone.NUMBER));

                    System.out.println("id=" + phoneid + " name=" + name + " phoneNumber=" + phoneNumber);
                    Log.i("contact", "phoneid=" + phoneid + " name=" + name + " phoneNumber=" + removeAllSpace(phoneNumber));
                    thisList.add(new ThisContact(name, removeAllSpace(phoneNumber)));
                }
                phoneCs.close();

            }

        }
    }

    /**
     * Only space characters are removed. The result must equal the server's mobile exactly for the
     * name match in the handler.
     */
    public String removeAllSpace(String mobile) {
        String tmpstr = mobile.replace(" ", "");

        return tmpstr;
    }

    /**
     * 获取sim中联系人数据
     */
    private void getSIMContacts() {
        if (resolver == null)
            resolver = getContentResolver();
        // 获取Sims卡联系人
        Uri uri = Uri.parse("content://icc/adn");
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {

                // 得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // 当手机号码为空的或者为空字段 跳过当前循环

                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }
                // 得到联系人名称
                String userName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                thisList.add(new ThisContact(userName, phoneNumber));
            }

            if (Build.VERSION.SDK_INT < 14) {
                phoneCursor.close();
            }
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<JiaYuanContact.Tongxujiayuan> filterDateList = new ArrayList<>();

        // An empty filter uses tonList itself, so the sort below reorders tonList in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = tonList;
        } else {
            filterDateList.clear();
            for (JiaYuanContact.Tongxujiayuan sortModel : tonList) {
                // Matches on getName(), not on the contact name used for the sort letters. A hit
                // is either a substring or a pinyin prefix, and both are case sensitive.
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.back_title_back_ll:
                finish();
                break;
        }
    }

}
