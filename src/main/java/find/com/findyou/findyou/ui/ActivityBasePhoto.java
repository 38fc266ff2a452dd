/*
 * Base activity for changing an avatar. A dialog offers camera or gallery, the chosen image goes
 * to the system crop activity, and the cropped bitmap is rounded, possibly rotated, shown, saved
 * locally and uploaded to Bmob. The steps are chained through onActivityResult by request code: a
 * camera or gallery result starts the crop, and the crop result triggers saving and upload.
 * filePath, isFromCamera and degree carry state from the capture step to the crop result.
 */
package find.com.findyou.findyou.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.UploadFileListener;

import find.com.findyou.R;
import find.com.findyou.findyou.config.BmobConstants;
import find.com.findyou.findyou.util.PhotoSaveUtils;
import find.com.findyou.findyou.util.PhotoUtil;
import find.com.findyou.findyou.view.ProgressBlack;

import java.io.File;

/**
 * 需要换头像的Activity的基类：拍照或相册选图，裁剪后显示在imageView里并上传，
 * 上传成功后avatarUrl为新头像的地址(子类保存时使用)
 */
public class ActivityBasePhoto extends ActivityBase {
    /** 显示新头像的View，由子类设置 */
    protected ImageView imageView;
    /** 上传成功的新头像地址，没有换头像时为null */
    protected String avatarUrl;
    /**
     * Path of the file the camera is told to write; it is set just before the camera is launched
     * and read back when the camera returns.
     */
    private String filePath;
    /**
     * Records which source the image came from, so only camera photos are rotated after cropping.
     */
    private boolean isFromCamera;
    /**
     * Rotation in degrees read from the camera photo's EXIF data; 0 means no rotation is applied.
     */
    private int degree;

    /**
     * 选择拍照或相册
     */
    protected void showWhichDialog() {
        final Dialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_photo, null);
        view.findViewById(R.id.tv_photo_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, BmobConstants.REQUESTCODE_UPLOADAVATAR_LOCATION);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_photo_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera writes its full-size image to a timestamped file under the avatar
                // directory instead of returning it in the result intent.
                File dir = new File(BmobConstants.MyAvatarDir);
                dir.mkdirs();
                File file = new File(dir, "camera" + System.currentTimeMillis() + ".jpg");
                filePath = file.getAbsolutePath();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, BmobConstants.REQUESTCODE_UPLOADAVATAR_CAMERA);
                dialog.dismiss();
            }
        });
        // AlertDialog在show()时才建自己的内容，所以show()之后再设置
        dialog.show();
        dialog.setContentView(view);
    }

    /**
     * 系统裁剪，1:1，200x200，结果在"data"里返回
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        // With return-data true, the cropped 200x200 bitmap comes back in the result extras under
        // "data", which saveCropAvatar reads.
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, BmobConstants.REQUESTCODE_UPLOADAVATAR_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results end the flow here, leaving avatarUrl unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case BmobConstants.REQUESTCODE_UPLOADAVATAR_CAMERA:
            isFromCamera = true;
            // 裁剪后EXIF没有了，先读出旋转角度
            degree = PhotoUtil.readPictureDegree(filePath);
            startCrop(Uri.fromFile(new File(filePath)));
            break;
        case BmobConstants.REQUESTCODE_UPLOADAVATAR_LOCATION:
            if (data != null && data.getData() != null) {
                isFromCamera = false;
                // The picked content Uri is passed through PhotoSaveUtils.saveBitmap, and the Uri
                // it returns is what gets cropped.
                startCrop(new PhotoSaveUtils(this).saveBitmap(data.getData()));
            }
            break;
        case BmobConstants.REQUESTCODE_UPLOADAVATAR_CROP:
            if (data != null) {
                saveCropAvatar(data);
            }
            break;
        }
    }

    private void saveCropAvatar(Intent data) {
        Bundle extras = data.getExtras();
        // Missing extras or a missing "data" bitmap ends the flow silently, with nothing shown or
        // uploaded.
        Bitmap bitmap = extras == null ? null : (Bitmap) extras.getParcelable("data");
        if (bitmap == null) {
            return;
        }
        // Corners are rounded with radius 10 before any rotation.
        bitmap = PhotoUtil.toRoundCorner(bitmap, 10);
        // Gallery images, and camera photos whose degree is 0, skip rotation.
        if (isFromCamera && degree != 0) {
            bitmap = PhotoUtil.rotaingImageView(degree, bitmap);
        }
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
        String filename = "head" + System.currentTimeMillis() + ".jpg";
        // The bitmap is written as head<millis>.jpg under the avatar directory, and that same path
        // is uploaded.
        PhotoUtil.saveBitmap(BmobConstants.MyAvatarDir, filename, bitmap, true);
        uploadAvatar(BmobConstants.MyAvatarDir + filename);
    }

    private void uploadAvatar(String path) {
        final BmobFile bmobFile = new BmobFile(new File(path));
        final ProgressBlack progress = new ProgressBlack(this, "头像上传中...");
        progress.showProgress();
        bmobFile.upload(this, new UploadFileListener() {
            @Override
            public void onSuccess() {
                progress.hideProgress();
                // avatarUrl is set only here, from the uploaded file's URL. On failure it keeps
                // its previous value, so it is null until an upload has succeeded.
                avatarUrl = bmobFile.getFileUrl(ActivityBasePhoto.this);
            }

            @Override
            public void onProgress(Integer value) {
            }

            @Override
            public void onFailure(int code, String msg) {
                progress.hideProgress();
                ShowToast("头像上传失败：" + msg);
            }
        });
    }
}
