/*
 * Collects a screenshot and an optional message, then submits them in two chained requests. The
 * user picks an image with a content picker. The decoded image goes through
 * UserActions.scaleBitmap and is kept in screenshotBitmap, which also serves as the
 * ready-to-submit flag. Submitting first uploads that bitmap as a multipart request, then posts
 * the server path it returns, together with the message, to the save endpoint. Only when both
 * succeed does the success screen open and this one finish. A progress dialog covers the whole
 * chain. The held bitmap is recycled whenever it is replaced, the form is reset or the activity is
 * destroyed.
 */
package com.taldalia.avatar.user;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import base.utils.NetworkUtils;
import base.utils.network.RequestManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.UploadFile;
import com.taldalia.avatar.ui.DialogUtils;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.MultipartImageRequest;
import com.taldalia.avatar.utils.UserUrls;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AtHighPraiseSubmitActivity extends Activity {
    private View rootLayout;
    private View titleLayout;
    private ScrollView contentScroll;
    private EditText contentEdit;
    private ImageView screenshotView;
    /**
     * The one picked image this screen owns; non-null means a screenshot is ready to send. It is
     * recycled before being replaced or dropped.
     */
    private Bitmap screenshotBitmap;
    private Uri imageUri;
    /**
     * Width and height bounds passed to UserActions.scaleBitmap for the picked image.
     */
    private static final float maxImageWidth = 720f;
    private static final float maxImageHeight = 1280f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkUtils.initWindow(getWindow());
        setContentView(R.layout.activity_high_praise_submit);
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an existing instance receives a new intent, the form is cleared. The view is
        // switched to the placeholder before the old bitmap is recycled, so it never draws a
        // recycled bitmap.
        screenshotView.setImageResource(R.drawable.default_uplaod_secrenshot);
        contentEdit.setText(null);
        if (screenshotBitmap != null) {
            screenshotBitmap.recycle();
        }
        screenshotBitmap = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (screenshotBitmap != null) {
            screenshotBitmap.recycle();
        }
        screenshotBitmap = null;
    }

    private void initViews() {
        TextView textView = (TextView) findViewById(R.id.TitleText);
        textView.setText(getString(R.string.good_preferential));
        ImageView back = (ImageView) findViewById(R.id.TitleBackIcon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AtHighPraiseSubmitActivity.this.finish();
            }
        });
        TextView submitBtn = (TextView) findViewById(R.id.TitleMoreText);
        submitBtn.setText(R.string.submit);
        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitHighPraise();
            }
        });
        contentEdit = (EditText) findViewById(R.id.rcEdit);
        screenshotView = (ImageView) findViewById(R.id.upload);
        screenshotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });
        titleLayout = findViewById(R.id.TitleLay);
        contentScroll = (ScrollView) findViewById(R.id.sv_content);
        rootLayout = findViewById(R.id.lyt_root);
    }


    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // 33 is the request code that onActivityResult matches, so the two values must stay equal.
        startActivityForResult(intent, 33);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContentResolver resolver = getContentResolver();
        // Other request codes are ignored. resultCode is not checked: if the picker returns no
        // data or the image cannot be decoded, the exception goes to the catch and the previous
        // screenshot stays.
        if (requestCode == 33) {
            try {
                Uri uri = data.getData();
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                bitmap = UserActions.scaleBitmap(bitmap, maxImageWidth, maxImageHeight, true);
                screenshotView.setImageBitmap(bitmap);

                // The new bitmap is already on screen before the old one is recycled, so the view
                // never shows a recycled bitmap.
                if (screenshotBitmap != null) {
                    screenshotBitmap.recycle();
                }

                screenshotBitmap = bitmap;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void submitHighPraise() {
        // Without a picked screenshot nothing is sent; only a hint toast appears.
        if (screenshotBitmap == null) {
            NetworkUtils.showToast(AtHighPraiseSubmitActivity.this, getString(R.string.submit_screenshot_notify));
            return;
        }

        // The dialog stays up across both requests. Every callback that ends the chain (either
        // failure, either network error, or the final reply) dismisses it.
        DialogUtils.showDialog(this, getString(R.string.good_preferential), getString(R.string.submitting), false, null);
        MultipartImageRequest request = new MultipartImageRequest(UserUrls.getEvalUploadImgUrl(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // First step: the upload reply carries an UploadFile whose path identifies the
                // stored image, and the save call below refers to it.
                ApiResponse<UploadFile> apiResponse = new ApiResponse<UploadFile>(response, new TypeToken<UploadFile>() {
                });
                if (!apiResponse.ok) {
                    DialogUtils.dismissDialog();
                    NetworkUtils.showToast(AtHighPraiseSubmitActivity.this, apiResponse.getMsg());
                    return;
                }

                UploadFile image = apiResponse.getData();
                String content = contentEdit.getText().toString();

                Map<String, String> params = new HashMap<String, String>();
                params.put("image", image.path);
                // content comes from toString and is never null, so msg is always sent, as an
                // empty string when nothing was typed.
                params.put("msg", TextUtils.isEmpty(content) ? "" : content);
                AtApiUtils.postString(UserUrls.getEvalSaveUrl(), params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DialogUtils.dismissDialog();
                        ApiResponse<String> apiResponse = new ApiResponse<String>(response, new TypeToken<String>() {
                        });
                        if (!apiResponse.ok) {
                            DialogUtils.dismissDialog();
                            NetworkUtils.showToast(AtHighPraiseSubmitActivity.this, apiResponse.getMsg());
                            return;
                        }

                        // Reached only after both the upload and the save succeed. The success
                        // screen opens and this form leaves the back stack.
                        AtActivityManager.highPraiseSuccessActivity(AtHighPraiseSubmitActivity.this);
                        AtHighPraiseSubmitActivity.this.finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtils.dismissDialog();
                        NetworkUtils.showToast(AtHighPraiseSubmitActivity.this, getString(R.string.error_network_timeout));
                    }
                });
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissDialog();
                NetworkUtils.showToast(AtHighPraiseSubmitActivity.this, getString(R.string.error_network_timeout));
            }
        }, screenshotBitmap);
        // The request is queued with this activity as its tag in the shared RequestManager.
        RequestManager.getInstance().addRequestByTag(request, this);
    }
}
