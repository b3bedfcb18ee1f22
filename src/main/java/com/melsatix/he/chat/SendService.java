package com.melsatix.he.chat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melsatix.he.MyApplication;
import com.melsatix.he.entities.EMMessage;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.L;

import java.util.HashMap;

public class SendService extends Service {
    
	
	
    /**
     * Return the communication channel to the service.  May return null if
     * clients can not bind to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
		return null;
    }
    

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default sticky restart can deliver a null intent, hence the check. A non-null intent
		// must carry extras.
		if(intent != null && intent.getExtras().getSerializable("emsg") != null){
			final EMMessage emm = (EMMessage) intent.getExtras().getSerializable("emsg");
			DBOperate.getInstance(this);
			final NetConnection conn = NetConnection.getInstanse();
			new Thread(){
				@Override
				public void run() {
					super.run();
					// Types other than 2, 3 and 4 leave the path empty, and nothing is uploaded then.
					String path = "";
					// 2: 图片, 3: 语音, 4: 视频
					if(emm.getType() == 2){
						path = emm.getLocalimg();
					}
					else if(emm.getType() == 3){
						path = emm.getLocalvoice();
					}
					else if(emm.getType() == 4){
						path = emm.getLocalvedioURL();
					}
					if(path == null || path.length() == 0){
						return;
					}
					runArun(conn, path,emm);
				};
			}.start();
		}
		// Service's default return is START_STICKY on current targets, so the system may restart
		// the service with a null intent.
		return super.onStartCommand(intent, flags, startId);
	}
    
	private void runArun(NetConnection conn, String path, EMMessage emm) {
		HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", MyApplication.getUser_2().getUserid());
		// Requires at least one family in list_my; the upload always goes to the first one.
		parMap.put("family", ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
		// Null and non-success results both retry every 5 s in a loop until an interrupt stops it.
		while(true){
			Netable result = conn.connSinglePic("chatfile.ashx", "file", path,parMap);
			if(result == null){// 上传失败
				L.d("result == null");
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					return;
				}
			}
			else if("success".equals(result.getResult())){// 上传成功
				L.d("result == success");
				String url = result.getUrl();
				// 1: 群聊
				if(emm.getChatUnit() == 1){
					ChatHelper.getInstance().sendMessage(emm.getGroupId(), url);
				}
				else{
					ChatHelper.getInstance().Single(emm.getGroupId(), emm.getUserId(), url);
				}
				return;
			} else{
				L.d("result == else");
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
}
