package com.melsatix.he.qrcode;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melsatix.he.BaseActivity;
import com.melsatix.he.JoinJiayuanSuccessActivity;
import com.melsatix.he.MainGroupAcitivity;
import com.melsatix.he.MyApplication;
import com.melsatix.he.R;
import com.melsatix.he.entities.BaseReponse;
import com.melsatix.he.entities.GuanZhuResult;
import com.melsatix.he.entities.JoinJiaYuanResult;
import com.melsatix.he.net.NetAction;
import com.melsatix.he.utils.T;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫描二维码. 相机预览帧交给zxing解码:
 * 以startActivityForResult打开时, 把解出的文字放在"Result"里以RESULT_OK返回;
 * 否则按"laiyuan"(2关注, 其他加入)用二维码里的邀请码加入或关注家庭.
 * 家庭二维码内容: NetAction.saoyisao_IP + ...?code=邀请码 (无code参数时取路径最后一段).
 */
public class ScanningViewActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView preview_view;
	private TextView txtResult;
	private Camera camera;
	private boolean hasSurface = false;
	private boolean previewing = false;
	/**
	 * 已解出结果(或正在请求), 不再解码
	 */
	private boolean handled = false;
	// 1.加入家庭 2.关注家庭
	private int flag = 1;
	private static final String HINT = "将二维码对准摄像头，即可自动扫描";

	private MultiFormatReader reader;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private Handler mHandler = new Handler();

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			BaseReponse re = (BaseReponse) msg.obj;
			if (re == null) {
				T.showLong(ScanningViewActivity.this, "网络不给力");
			} else if ("success".equals(re.getResult())) {
				Intent intent = new Intent(ScanningViewActivity.this, JoinJiayuanSuccessActivity.class);
				intent.putExtra("laiyuan", flag);
				if (msg.what == 2) {
					GuanZhuResult gz = (GuanZhuResult) re;
					MainGroupAcitivity.refreshCM();
					intent.putExtra("name", gz.getName());
					intent.putExtra("img", gz.getBadge_200());
					intent.putExtra("familyid", gz.getFamilyid());
				} else {
					JoinJiaYuanResult jr = (JoinJiaYuanResult) re;
					intent.putExtra("name", jr.getName());
					intent.putExtra("img", jr.getBadge_200());
				}
				startActivity(intent);
				finish();
				return;
			} else {
				showResultMessage(re);
			}
			// 失败后继续扫描
			rescan(2000);
		}
	};

	@Override
	public void init() {
		setContentView(R.layout.scanning_view);
		flag = getIntent().getIntExtra("laiyuan", 0) == 2 ? 2 : 1;
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		txtResult = (TextView) findViewById(R.id.txtResult);
		txtResult.setText(HINT);
		findViewById(R.id.scanning_view_back_ll).setOnClickListener(this);
		preview_view.getHolder().addCallback(this);

		reader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		reader.setHints(hints);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			txtResult.setText("无法打开相机");
			return;
		}
		if (hasSurface) {
			startPreview(preview_view.getHolder());
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		previewing = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	private void startPreview(SurfaceHolder holder) {
		if (camera == null || previewing) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
			Camera.Parameters p = camera.getParameters();
			if (p.getSupportedFocusModes() != null
					&& p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(p);
			}
			camera.startPreview();
			previewing = true;
			if (!handled) {
				camera.setOneShotPreviewCallback(this);
			}
		} catch (Exception e) {
			txtResult.setText("无法打开相机");
		}
	}

	/**
	 * 取下一帧
	 */
	private void requestFrame() {
		if (camera != null && previewing && !handled) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	private void rescan(long delay) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handled = false;
				txtResult.setText(HINT);
				requestFrame();
			}
		}, delay);
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (handled || data == null) {
			return;
		}
		final Camera.Size size = cam.getParameters().getPreviewSize();
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				decode(data, size.width, size.height);
			}
		});
	}

	/**
	 * 在解码线程中解一帧(NV21, 前width*height字节为亮度), 结果回到主线程
	 */
	private void decode(byte[] data, int width, int height) {
		Result raw = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			raw = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 本帧没有二维码
		} catch (RuntimeException e) {
		} finally {
			reader.reset();
		}
		final String text = raw == null ? null : raw.getText();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (text == null) {
					requestFrame();
				} else if (!handled) {
					onDecoded(text);
				}
			}
		});
	}

	private void onDecoded(String text) {
		handled = true;
		if (getCallingActivity() != null) {
			Intent data = new Intent();
			data.putExtra("Result", text);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		String code = getInviteCode(text);
		if (TextUtils.isEmpty(code)) {
			txtResult.setText("不是家庭二维码");
			rescan(2000);
			return;
		}
		txtResult.setText("正在处理...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("invitecode", code);
		if (flag == 2) {
			getDatas("familyfollow.aspx", "follow", map, 2, handler, GuanZhuResult.class);
		} else {
			getDatas("familymember.aspx", "join", map, 1, handler, JoinJiaYuanResult.class);
		}
	}

	/**
	 * 家庭二维码里的邀请码, 不是本应用的二维码时返回null
	 */
	private String getInviteCode(String text) {
		if (!text.startsWith(NetAction.saoyisao_IP)) {
			return null;
		}
		Uri uri = Uri.parse(text);
		String code = uri.getQueryParameter("code");
		return TextUtils.isEmpty(code) ? uri.getLastPathSegment() : code;
	}

	private void showResultMessage(BaseReponse re) {
		String result = re.getResult();
		if ("invalid".equals(result)) {
			T.showLong(this, "邀请码错误");
		} else if ("exist".equals(result)) {
			if (re instanceof GuanZhuResult) {
				T.showLong(this, "member".equals(((GuanZhuResult) re).getStatus()) ? "家庭成员间不需关注" : "之前已关注");
			} else {
				T.showLong(this, "只能加入一个家庭");
			}
		} else if ("family".equals(result)) {
			T.showLong(this, "只能加入一个家庭");
		} else if ("none".equals(result)) {
			T.showLong(this, "不存在");
		} else {
			T.showLong(this, "操作失败");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.scanning_view_back_ll:
			finish();
			break;
		}
	}
}
