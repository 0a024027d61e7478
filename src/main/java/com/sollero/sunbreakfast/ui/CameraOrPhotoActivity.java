/*
 * Gets a square avatar or album image from the camera or the gallery and uploads it. A photo taken
 * with the camera is written to a fixed external-storage file; a gallery pick returns a URI.
 * Either source is sent to a crop activity. The cropped bitmap is saved, re-encoded as low-quality
 * JPEG Base64, and posted as JSON with the stored user id and token. The "action" extra chooses
 * the endpoint. initView must load the credentials before any upload runs.
 */
package com.sollero.sunbreakfast.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.sollero.sunbreakfast.Constants;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.utils.FileUtil;
import com.sollero.sunbreakfast.utils.HttpUtil;
import com.sollero.sunbreakfast.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraOrPhotoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * These three distinct codes let onActivityResult tell the pick, capture and crop results
	 * apart.
	 */
	private static final int REQUESTCODE_PICK = 0; // 相册选图标记
	private static final int REQUESTCODE_TAKE = 1; // 相机拍照标记
	private static final int REQUESTCODE_CUTTING = 2; // 图片裁切标记
	private Button btn_pick_photo;
	private Button btn_cancel;
	private Button btn_take_photo;
	private Context mContext;
	private int user_id;
	private String urlpath;
	/**
	 * upload reads this value: "albums" posts to the albums endpoint, and anything else posts to
	 * the avatar endpoint.
	 */
	private String strAction = "";
	String activity = "";
	int imageid = 0;
	static Bitmap bitmap;
	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";
	/**
	 * A static cache keyed by the saved file path. It holds soft references, so the cached bitmaps
	 * can be reclaimed when memory runs low; imgToBase64 fills it.
	 */
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cameraorphoto);
		mContext = this;
		findViewById();
		initView();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			strAction = bundle.getString("action");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// The camera writes its full-size picture to IMAGE_FILE_NAME in external storage, and
			// the REQUESTCODE_TAKE branch reads that same path back.
			Intent takeIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定调用相机拍照后照片的储存路径
			takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(new File(Environment
							.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
			startActivityForResult(takeIntent, REQUESTCODE_TAKE);
			break;
		case R.id.btn_pick_photo:
			Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
			pickIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pickIntent, REQUESTCODE_PICK);
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		btn_pick_photo = (Button) findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_take_photo = (Button) findViewById(R.id.btn_take_photo);

	}

	@Override
	protected void initView() {
		// Both values come from the inherited preferences object sp and are sent with every
		// upload.
		user_id = sp.getInt("USERID", 0);
		user_token = sp.getString("USRERTOKEN", "");

		btn_pick_photo.setOnClickListener(this);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CameraOrPhotoActivity.this.finish();
			}
		});
		btn_take_photo.setOnClickListener(this);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_PICK:// 直接从相册获取
			// The picker returns the chosen image's URI in data. Null data skips cropping.
			if (data != null) {
				try {
					startPhotoZoom(data.getData());
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			break;
		case REQUESTCODE_TAKE:// 调用相机拍照
			// A cancelled camera wrote no photo, so there is nothing to crop.
			if (resultCode != RESULT_OK) {
				break;
			}
			try {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/" + IMAGE_FILE_NAME);
				Uri tmpUrl = Uri.fromFile(temp);
				startPhotoZoom(tmpUrl);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		case REQUESTCODE_CUTTING:// 取得裁剪后的图片
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks an external crop activity for a 1:1 selection scaled to 300x300 and returned
		// inline. setPicToView later reads the resulting bitmap from the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	@SuppressWarnings("deprecation")
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The bitmap is saved to temphead.jpg first, so imgToBase64 decodes it again from that
			// path rather than encoding photo directly.
			Bitmap photo = extras.getParcelable("data");
			urlpath = FileUtil.saveFile(mContext, "temphead.jpg", photo);

			// 压缩
			String Base64Img = CameraOrPhotoActivity.imgToBase64(urlpath, photo,
					".jpeg");

			startProgressDialog("正在上传图片，请稍候...");
			upload(Base64Img);
		}
	}

	public void upload(String Base64Img) {
		String urlString ="";
		// Compares the action read in onCreate to pick the albums or avatar endpoint.
		if ( strAction.equals("albums") ) {
			urlString = Constants.APIURL + "user_albums_upload.ashx";
		} else {
			urlString = Constants.APIURL + "user_avatar_upload.ashx";
		}
		

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("user_token", user_token);
			// The image goes under the "avatar" key for both endpoints.
			jsonObject.put("avatar", Base64Img);

			StringEntity stringEntity = new StringEntity(jsonObject.toString());

			HttpUtil.post(CameraOrPhotoActivity.this, urlString, stringEntity,
					"application/json", new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								int code = jsonObject.getInt("code");
								String msg = jsonObject.getString("msg");
								// A positive code means failure and only shows the message; 0 or
								// below closes, and an avatar upload stores the returned data as
								// AVATAR.
								if (code > 0) {
									DisplayToast(msg);
								} else {
									DisplayToast(msg);
									if (!strAction.equals("albums")) {
										editor.putString("AVATAR", jsonObject.getString("data"));
										editor.commit();
									}
									finish();
								}
							} catch (JSONException e) {
								Log.e("hck", e.toString());
							} catch (Exception e) {
								Log.e("hck", e.toString());
							}
						}

						@Override
						public void onFailure(Throwable e) {
							DisplayToast(e.toString());
						}

						@Override
						public void onFinish() {
							stopProgressDialog();
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the image as JPEG at quality 20, encoded as Base64 text. A non-empty imgPath
	 * replaces the passed bitmap with one decoded from that file and caches it; otherwise the
	 * passed bitmap is encoded. Any exception during compression returns null.
	 */
	public static String imgToBase64(String imgPath, Bitmap bitmap,
			String imgFormat) {

		if (imgPath != null && imgPath.length() > 0) {
			bitmap = BitmapFactory.decodeByteArray(
					Utils.decodeBitmap(imgPath), 0, Utils.decodeBitmap(imgPath).length);
			imageCache.put(imgPath, new SoftReference<Bitmap>(bitmap));
		}
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			// Quality 20 trades detail for a much smaller upload. Base64.DEFAULT also inserts line
			// breaks into the encoded text.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);
			out.flush();
			out.close();

			byte[] imgBytes = out.toByteArray();
			return Base64.encodeToString(imgBytes, Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
