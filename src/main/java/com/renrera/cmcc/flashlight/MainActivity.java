/*
 * Flashlight main screen. initView requests camera permission, and on grant the camera and its
 * parameters are opened and cached. The power switch toggles torch mode through turnOnFlash and
 * turnOffFlash, which keep flashOn and the glow image in step. The SOS switch disables the power
 * switch and starts a 500 ms timer that flips the torch on each tick until SOS is switched off or
 * the activity is destroyed, when the camera is released.
 */
package com.renrera.cmcc.flashlight;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrera.cmcc.flashlight22.R;
import com.cn.zenlenix.ui.BaseActivity;
import com.cn.zenlenix.utils.AppInitUtils;
import com.cn.zenlenix.utils.AppUtils;
import com.cn.zenlenix.utils.RxUtils;
import com.cn.zenlenix.utils.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MainActivity extends BaseActivity {

    private ImageView powerSwitch;
    /**
     * Mirrors whether torch mode is set; both switches and the SOS timer read it to decide which
     * way to flip.
     */
    private boolean flashOn = false;
    private ImageView lightImage, tagCenterBottom;

    /**
     * Both stay null until getPermissionYes runs; the switches check cameraGranted before
     * turnOnFlash and turnOffFlash dereference them.
     */
    private Camera camera;
    private Camera.Parameters cameraParameters;
    private boolean cameraGranted = false;
    private boolean sosOn = false; // 标识是否是SOS模式
    private ImageView sosSwitch; // SOS模式开关
    private Subscription sosSubscription; // SOS模式计时器

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        AppInitUtils.init(getApplicationContext());
        powerSwitch = findView(R.id.imv_power_switch);
        tagCenterBottom = findView(R.id.tag_center_bottom);
        sosSwitch = findView(R.id.imv_sos_switch);
        lightImage = findView(R.id.imv_light);
        // The answer arrives later through the annotated callbacks below, so cameraGranted is
        // still false right after this call.
        requestCameraPermission();

        powerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否存在闪光灯
                if (!hasFlash()) {
                    ToastUtils.showToast(getApplicationContext(), "该设备没有闪光灯，无法使用该功能");
                } else if (!cameraGranted) {
                    ToastUtils.showToast(getApplicationContext(), "未授予相机权限！应用无法正常运行");
                } else {
                    // flashOn decides the direction; turnOnFlash and turnOffFlash update it, so
                    // repeated taps alternate.
                    if (!flashOn) { // 需要亮起闪光灯
                        TintUtils.tintImage(powerSwitch, getResources().getColor(R.color.colorGreen));
                        // 将开关置为绿色
                        turnOnFlash();
                    } else {
                        TintUtils.tintImage(powerSwitch, getResources().getColor(R.color.colorKeg));
                        turnOffFlash();
                    }
                }
            }
        });

        // SOS模式开关
        sosSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the branch, so the first tap takes the lighting branch.
                sosOn = !sosOn;
                if (sosOn) { // 点亮
                    TintUtils.tintImage(sosSwitch, getResources().getColor(R.color.colorSOS));
                    startSos(); // 开启计时器
                    TintUtils.tintImage(powerSwitch, getResources().getColor(R.color.colorKeg));
                    // While SOS runs the timer owns the torch, so the power switch is tinted back
                    // and disabled to stop it toggling the flash too.
                    powerSwitch.setEnabled(false);
                } else { // 关闭
                    powerSwitch.setEnabled(true);
                    TintUtils.tintImage(sosSwitch, getResources().getColor(R.color.colorKeg));
                    RxUtils.unsubscribe(sosSubscription);
                    // The timer may stop during an on phase; without this the torch would stay lit
                    // after SOS ends.
                    if (flashOn) {
                        turnOffFlash();
                    }
                }
            }
        });

        tagCenterBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
            }
        });
    }

    private void requestCameraPermission() {
        // 动态申请相机权限
        AndPermission.with(this).requestCode(200).callback(this).permission(Permission.CAMERA)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(MainActivity.this, rationale)
                                .setNegativeButton(android.R.string.cancel, cameraDeniedListener)
                                .show();
                    }
                })
                .start();
    }

    @PermissionYes(200)
    private void getPermissionYes(List<String> grantedPermissions) {
        cameraGranted = true;
        // Camera.open() opens the first back-facing camera; the parameters are fetched once and
        // reused, with only the flash mode changed per toggle.
        camera = Camera.open();
        cameraParameters = camera.getParameters();
    }

    @PermissionNo(200)
    private void getPermissionNo(List<String> deniedPermissions) {
        cameraGranted = false;
        // The settings dialog appears only when the user has permanently denied the permission;
        // cancelling it runs cameraDeniedListener, which closes the screen.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this)
                    .setNegativeButton(android.R.string.cancel, cameraDeniedListener)
                    .show();
        }
    }


    public boolean hasFlash() {
        // Checks the device feature, not the camera, so it works before permission is granted.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private DialogInterface.OnClickListener cameraDeniedListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            Toast.makeText(getApplicationContext(), "未授予相机权限！应用无法正常运行", Toast.LENGTH_LONG).show();
            // Without camera permission the activity finishes rather than staying open with
            // switches that cannot work.
            finish();
        }
    };

    /**
     * 打开闪光灯
     */
    private void turnOnFlash() {
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(cameraParameters);
        // sosOn picks the glow color, so during SOS each lit phase uses colorSOS.
        if (sosOn) { // SOS模式时使用SOS颜色
            TintUtils.tintImage(lightImage, getResources().getColor(R.color.colorSOS));
        } else {
            TintUtils.tintImage(lightImage, getResources().getColor(R.color.colorLight));
        }
        lightImage.setVisibility(View.VISIBLE);
        flashOn = true;
    }

    /**
     * 关闭闪光灯
     */
    private void turnOffFlash() {
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(cameraParameters);
        lightImage.setVisibility(View.INVISIBLE);
        flashOn = false;
    }

    private void startSos() {
        if (!hasFlash()) {
            ToastUtils.showToast(getApplicationContext(), "该设备没有闪光灯，无法使用该功能");
        } else if (!cameraGranted) {
            ToastUtils.showToast(getApplicationContext(), "未授予相机权限！应用无法正常运行");
        } else {
            // Delay 0 makes the first tick immediate, and observeOn moves ticks to the main thread
            // because turnOnFlash and turnOffFlash touch views. Trace: the flash turns on at 0 ms,
            // off at 500 ms and on again at 1000 ms, giving a one-second blink cycle.
            sosSubscription = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            if (!flashOn) {
                                turnOnFlash();
                            } else {
                                turnOffFlash();
                            }
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Back, including any toolbar home item routed by BaseActivity, goes to
        // AppUtils.exitOnBackPressed instead of the default finish.
        AppUtils.exitOnBackPressed(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            // Released so the camera is free for other apps; nulling it keeps a later check from
            // releasing it twice.
            camera.release();
            camera = null;
        }
        // Stops the SOS timer so no later tick calls turnOnFlash against the released camera.
        RxUtils.unsubscribe(sosSubscription); // 取消订阅
    }
}
