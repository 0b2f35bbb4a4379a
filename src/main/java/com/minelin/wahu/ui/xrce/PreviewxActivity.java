/*
 * Previews a recorded video and lets the user re-edit it with FFmpeg before handing it to
 * ReleasexActivity: background music, volume, playback speed and a cover frame. Each edit writes a
 * new file, and its callbacks report back through `handler` as integer codes. Codes 0–100 are
 * progress percentages, and larger codes are outcomes that replay, roll back or continue. Two
 * paths are shared state: `mCurrPath` is what plays and is finally compressed, and `mVideoPath` is
 * the base that speed and volume edits start from. The Next button compresses `mCurrPath`, and
 * success then launches the release screen.
 */
package com.minelin.wahu.ui.xrce;

import Jni.FFmpegCmd;
import Jni.VideoUitls;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minelin.wahu.R;
import com.minelin.wahu.helper.AvatarHelper;
import com.minelin.wahu.ui.base.BaseActivity;
import com.minelin.wahu.ui.trill.MarqueTextView;
import com.minelin.wahu.ui.trill.ReleasexActivity;
import com.minelin.wahu.util.AsyncUtils;
import com.minelin.wahu.util.FileUtil;
import com.minelin.wahu.util.RecorderUtils;
import com.minelin.wahu.util.ToastUtil;
import com.zallevel.common.open.GlideApp;

import fm.jiecao.jcvideoplayer_lib.JCVideoViewbyXuan;
import fm.jiecao.jcvideoplayer_lib.OnJcvdListener;

import java.io.File;

public class PreviewxActivity extends BaseActivity implements View.OnClickListener {

    private JCVideoViewbyXuan mVideoView;
    private LinearLayout mWaitDialog;
    private String mCurrPath;                 //当前播放视频路径
    private RelativeLayout mRlTop;            //记录：视频播放(加载)控制 布局
    private RelativeLayout mRlBottom;         //记录：预览编辑 按钮布局
    private Xspeedbar mSpeedBar;              //变速进度条
    private Xvolumebar mVolumeBar;            //音量进度条
    private String mCurrBgmName;              //当前背景音乐名
    private String mCurrBgmPath;              //当前背景音乐Path
    private String mCurrBgmId;                //当前背景音乐Id
    private String[] mPrevBgm;                //合并前的背景音乐: path, name, id, label
    private String mVideoPath;                //源视频路径 修改视频不用修改该参数，该值用于添加背景音等操作
    private String mHitText;                  //记录修改，压缩等操作提示
    private TextView mTvLoding;               //修改，压缩等操作提示
    private MarqueTextView mTvBgmName;        //背景音乐名称
    private ImageView mAvatarImg;             //自己的头像
    /**
     * Holds three values: 0 means extraction has not started, 1016 is set when `loadCover` begins,
     * and 1013 is set by the handler once thumbnails exist. The cover button reads it to decide
     * between opening the dialog and showing a loading toast.
     */
    private int loadCover = 0;                //记录封面是否加载
    /**
     * Overlays the paused video with the cover frame picked in the cover dialog, and is hidden
     * again on confirm or cancel.
     */
    private ImageView iv_thumb;

    private SelectMusicDialog mSelectDialog; //添加背景音乐弹窗
    private SelectCoverDialog coverDialog; //封面编辑弹窗
    private String mCoverPath;               //封面图片路径
    /**
     * Set only by the cover dialog's confirm. If it is still empty when the release screen opens,
     * `intentRelease` fills it.
     */
    private String thumbPath;               //预览封面图片路径


    /**
     * 用于关闭界面
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Every FFmpeg callback talks to the UI only through this handler. For example,
     * `onProgress(0.374f)` rounds to 37 and sends 37, which falls to `default` and shows "<hint>
     * 37%". Outcome codes sit above 100 so they never collide with percentages.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001://合并音乐结束
                case 1005://变速 保存重置视频
                case 1009://音量
                    // The edit callback has already pointed `mCurrPath` at the new file before
                    // sending the code, so this replays the edited result.
                    mVideoView.play(mCurrPath);
                    break;
                case 1003://压缩视频
                    Log.e(TAG, "压缩完成" + mCurrPath);
                    intentRelease(mCurrPath);
                    break;
                case 1004:
                    showToast(getString(R.string.compre_failure));
                    break;
                case 1002://合并音乐失败
                    // Restores the snapshot taken in the music callback just before the failed
                    // merge. Index 3 is the label text as it was displayed.
                    mCurrBgmPath = mPrevBgm[0];
                    mCurrBgmName = mPrevBgm[1];
                    mCurrBgmId = mPrevBgm[2];
                    mTvBgmName.setText(mPrevBgm[3]);
                    showToast(getString(R.string.edit_failed));
                    break;
                case 1006:
                case 1010:
                    showToast(getString(R.string.edit_failed));
                    break;
                case 1013://首次 加载封面成功
                    // If thumbnails are already marked ready, the dialog opens just as a cover
                    // click would. Otherwise this only records readiness, so a later click on the
                    // cover entry opens the dialog.
                    if (loadCover == 1013) {
                        coverDialog.show(mCoverPath);
                        mVideoView.pause();
                        iv_thumb.setVisibility(View.VISIBLE);
                    }
                    loadCover = 1013;
                    break;
                case 1014:
                    findViewById(R.id.ll_cover).setVisibility(View.GONE);
                    break;
                default:
                    mTvLoding.setText(mHitText + " " + msg.what + "%");
                    break;
            }
            // Any outcome code closes the wait overlay, including 1013 and 1014, which never
            // opened it. Progress codes leave it open.
            if (msg.what > 100) {
                showWaitDialog(false, "");
            }
            // Returning false lets the Handler's own `handleMessage` run after this callback.
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previewx);
        // A missing `file_path` extra makes `new File(null)` below throw. A path to a file that
        // doesn't exist is only logged, and playback is attempted anyway.
        mVideoPath = getIntent().getStringExtra("file_path");
        mCurrBgmName = getIntent().getStringExtra("music_name");
        mCurrBgmId = getIntent().getStringExtra("music_id");
        mCurrPath = mVideoPath;
        if (!new File(mVideoPath).exists()) {
            Log.e(TAG, "onCreate: 视频文件不存在");
        }
        Log.e(TAG, "onCreate: " + mVideoPath);
        init();
        broadcast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // Stops rather than pauses, so returning to the screen does not resume where playback
            // left off.
            mVideoView.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the wait overlay is visible, so the screen cannot be closed
        // while an edit or compression job is reporting progress.
        if (mWaitDialog.getVisibility() == View.VISIBLE) return;
        else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    private void broadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // Any broadcast carrying this action finishes the screen through `closeReceiver`.
        intentFilter.addAction("com.jiuxinac.jiuxin.action.colse_trill");
        registerReceiver(closeReceiver, intentFilter);
    }


    private void init() {
        mVideoView = findViewById(R.id.x_video);
        mWaitDialog = findViewById(R.id.ll_loding);
        mTvLoding = findViewById(R.id.tv_loading);
        mRlTop = findViewById(R.id.rl_control_top);
        mRlBottom = findViewById(R.id.rl_control_bottom);
        mSpeedBar = findViewById(R.id.bar_change);
        mTvBgmName = findViewById(R.id.tv_bgname);
        mVolumeBar = findViewById(R.id.bar_volume);
        iv_thumb = findViewById(R.id.iv_thumb);
        iv_thumb.setVisibility(View.GONE);
        // Declared as a field further down. The player listener below drives it.
        progressbar = findViewById(R.id.xpb_pro);

        mVideoView.addOnJcvdListener(new OnJcvdListener() {
            @Override
            public void onPrepared() {
                final long duration = mVideoView.getDuration();
                // 状态 5：继续播放时从当前进度开始
                if (mVideoView.mCurrState == JCVideoViewbyXuan.CURRENT_STATE_PAUSE) {
                    progressbar.play(mVideoView.getDuration());
                } else {
                    progressbar.play(0, mVideoView.getDuration());
                }
                // Only the first preparation extracts thumbnails. `loadCover` immediately moves
                // the state to 1016, so later replays skip this.
                if (loadCover == 0) {
                    //封面 首次加载
                    loadCover(mVideoView.mCurrUrl, duration);
                }
            }

            @Override
            public void onError() {

            }

            @Override
            public void onReset() {

            }

            @Override
            public void onCompletion() {
                progressbar.clear();
            }

            @Override
            public void onPause() {
                progressbar.cancelProgressTimer();
            }
        });
        //设置播放器头像
        mAvatarImg = findViewById(R.id.iv_disc);
        AvatarHelper.getInstance().displayAvatar(coreManager.getSelf().getUserId(), mAvatarImg, true);
        //设置点击事件
        findViewById(R.id.ll_music).setOnClickListener(this);
        findViewById(R.id.ll_volume).setOnClickListener(this);
        findViewById(R.id.ll_effect).setOnClickListener(this);
        findViewById(R.id.ll_cover).setOnClickListener(this);
        findViewById(R.id.ll_filter).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.ll_next).setOnClickListener(this);
        // The overlay gets a click listener but `onClick` has no case for it. Taps are therefore
        // consumed and don't reach the controls underneath.
        mWaitDialog.setOnClickListener(this);

        mVideoView.play(mVideoPath);
        mTvBgmName.setText(TextUtils.isEmpty(mCurrBgmName) ? getString(R.string.Original_Sound) : mCurrBgmName);
        //设置 变速监听
        mSpeedBar.addOnChangeListener((progress -> {
            // Maps bar steps to a speed factor: progress 0 gives 0.5, 2 gives 1.0 (which takes the
            // no-re-encode branch in `changeSpeed`), and 4 gives 1.5.
            float speed = progress * 0.25f + 0.5f;
            Log.e(TAG, "init: 选择速度" + speed);
            changeSpeed(speed);
        }));
        //设置 音量监听
        mVolumeBar.addOnChangeListener(progress -> {
            // Maps the bar to a gain centred on 50. Progress 80 gives (30/10)*3 = 9, 50 gives 0,
            // and 35 gives -4.5, which the int cast truncates to -4.
            int volume = (int) (((progress - 50) / 10f) * 3);
            Log.e(TAG, "选择音量 Volume: " + volume);
            changeVolume(volume);
        });
        //设置 音乐监听
        mSelectDialog = new SelectMusicDialog(this, musicInfo -> {
            // Picking the track that is already applied does nothing. Otherwise the old path,
            // name, id and label are saved so code 1002 can roll them back.
            if (!musicInfo.path.equals(mCurrBgmPath)) {
                mPrevBgm = new String[]{mCurrBgmPath, mCurrBgmName, mCurrBgmId, mTvBgmName.getText().toString()};
                mCurrBgmPath = musicInfo.path;
                mCurrBgmName = musicInfo.getName();
                mCurrBgmId = musicInfo.getId();
                // Repeats the name three times in the scrolling label.
                mTvBgmName.setText(musicInfo.getName() + "  " + musicInfo.getName() + "   " + musicInfo.getName());
                changeMusic(mCurrBgmPath);
            }
        }, getToken(), getAppConfig().GET_MUSIC_LIST, getAppConfig().downloadUrl);
        //封面 弹出框
        coverDialog = new SelectCoverDialog(this, new Xcoverbar.OnChangeListener() {
            @Override
            public void change(String imgPath) {
                // Only previews the candidate frame. `thumbPath` changes on confirm, and cancel
                // leaves any earlier choice in place.
                GlideApp.with(PreviewxActivity.this).load(imgPath).into(iv_thumb);
            }

            @Override
            public void confirm(String imgPath) {
                thumbPath = imgPath;
                Log.e(TAG, "init: 选择封面" + imgPath);
                iv_thumb.setVisibility(View.GONE);
                mVideoView.play("");
            }

            @Override
            public void cancel() {
                iv_thumb.setVisibility(View.GONE);
                mVideoView.play("");
            }
        });
        // Both bars start hidden. The volume and speed buttons each toggle their own bar and hide
        // the other, so at most one is shown.
        mVolumeBar.setVisibility(View.GONE);
        mSpeedBar.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回操作
            case R.id.ll_back:
                finish();
                break;
            //音乐选取
            case R.id.ll_music:
                mSelectDialog.show();
                break;
            case R.id.ll_volume: //音量
                mSpeedBar.setVisibility(View.GONE);
                mVolumeBar.setVisibility(mVolumeBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.ll_effect://速度
                mVolumeBar.setVisibility(View.GONE);
                mSpeedBar.setVisibility(mSpeedBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.ll_cover://封面
                // While thumbnails are still being produced (1016), a toast is shown. In state 0
                // the click does nothing.
                if (loadCover == 1013) {
                    //封面 编辑弹出框
                    coverDialog.show(mCoverPath);
                    mVideoView.pause();
                    iv_thumb.setVisibility(View.VISIBLE);
                } else if (loadCover == 1016) {
                    ToastUtil.showToast(mContext, getString(R.string.tip_load_cover));
                }
                break;
            case R.id.ll_filter://特效
                //暂未开放，开发中
                showToast("功能开发开发中");
                break;
            case R.id.ll_next:
                onNext();
                break;
        }
    }


    private Xpreprogressbar progressbar;

    /**
     * 进行视频压缩
     */
    private void compressVideo() {
        showWaitDialog(true, getString(R.string.compressed));
        // A fresh output file per compression. Only on success does `mCurrPath` switch to it, just
        // before code 1003.
        final String out = RecorderUtils.getVideoFileByTime();
        FFmpegCmd.exec(RecorderUtils.ffmengComprerssCmd(mCurrPath, out), VideoUitls.getDuration(mCurrPath), new OnEditorListener() {
            @Override
            public void onSuccess() {
                mCurrPath = out;
                handler.sendEmptyMessage(1003);
                Log.e(TAG, "onProgress: 压缩成功" + out);
            }

            @Override
            public void onFailure() {
                handler.sendEmptyMessage(1004);
                Log.e(TAG, "onProgress: 压缩失败");
            }

            @Override
            public void onProgress(float progress) {
                int pro = Math.round(progress * 100);
                // A rounded 100 is not sent, so the bar stops at 99% and completion is signalled
                // by 1003 or 1004.
                if (pro < 100) handler.sendEmptyMessage(pro);
                Log.e(TAG, "onProgress: 压缩中" + pro);
            }
        });
    }

    /**
     * 改变视频播放速度
     *
     * @param speed
     */
    private void changeSpeed(float speed) {
        // A factor of 1 needs no FFmpeg run: the source is replayed through code 1005, which also
        // hides any open overlay.
        if (speed == 1) {
            mCurrPath = mVideoPath;
            mVideoView.mCurrState = JCVideoViewbyXuan.CURRENT_STATE_NORMAL;
            handler.sendEmptyMessage(1005);
            return;
        }
        // The output name is derived from the source and the factor, so picking a speed used
        // before finds the file and plays it at once with no overlay or handler message.
        File outFile = new File(RecorderUtils.changeFileNameBySpeed(mVideoPath, speed));
        mCurrPath = outFile.getAbsolutePath();

        if (outFile.exists()) {
            mVideoView.mCurrState = JCVideoViewbyXuan.CURRENT_STATE_NORMAL;
            mVideoView.play(outFile.getAbsolutePath());
        } else {
            showWaitDialog(true, getString(R.string.modified));
            EpEditor.changePTS(mVideoPath, outFile.getAbsolutePath(), speed, EpEditor.PTS.ALL, new OnEditorListener() {
                @Override
                public void onSuccess() {
                    mVideoView.mCurrState = JCVideoViewbyXuan.CURRENT_STATE_NORMAL;
                    handler.sendEmptyMessage(1005);
                }

                @Override
                public void onFailure() {
                    // On failure playback falls back to the unmodified source, then 1006 shows the
                    // error and hides the overlay.
                    mCurrPath = mVideoPath;
                    handler.sendEmptyMessage(1006);
                }

                @Override
                public void onProgress(float progress) {
                    //这里获取处理进度
                    int pro = Math.round(progress * 100);
                    // Unlike compression, a rounded 100 is sent here and shows "100%".
                    if (pro <= 100) handler.sendEmptyMessage(pro);
                }
            });
        }
    }

    /**
     * 改变视频音量
     *
     * @param vol
     */
    private void changeVolume(int vol) {
        // Stopping first frees the player while FFmpeg re-encodes. The input is `mVideoPath`, not
        // `mCurrPath`, so the output starts from the base file rather than from a sped-up copy.
        showWaitDialog(true, getString(R.string.modified));

        mVideoView.stop();
        final String out = RecorderUtils.changeFileName(mVideoPath, "vol");
        FFmpegCmd.exec(RecorderUtils.ffmengVolumeCmd(mVideoPath, out, vol), VideoUitls.getDuration(mVideoPath), new OnEditorListener() {
            @Override
            public void onSuccess() {
                mCurrPath = out;
                mVideoView.mCurrState = JCVideoViewbyXuan.CURRENT_STATE_NORMAL;
                handler.sendEmptyMessage(1009);
                Log.e(TAG, "onProgress: 修改声音成功" + out);
            }

            @Override
            public void onFailure() {
                handler.sendEmptyMessage(1010);
                Log.e(TAG, "onProgress: 压缩声音失败");
            }

            @Override
            public void onProgress(float progress) {
                //这里获取处理进度
                int pro = Math.max(Math.min(Math.round(progress * 100), 100), 0);
                handler.sendEmptyMessage(pro);
            }
        });

    }

    /**
     * 更改音乐
     *
     * @param path
     */
    private void changeMusic(String path) {
        final String outfilePath = RecorderUtils.getVideoFileByTime();
        // Music is mixed into `mCurrPath`, so whatever is playing now, including a speed or volume
        // edit, carries into the merged file.
        EpEditor.music(mCurrPath, path, outfilePath, 0f, 1f, new OnEditorListener() {

            @Override
            public void onSuccess() {
                mCurrPath = outfilePath;
                // The merged file becomes the new base, so later speed and volume edits keep the
                // chosen music.
                mVideoPath = mCurrPath;
                mVideoView.mCurrState = JCVideoViewbyXuan.CURRENT_STATE_NORMAL;
                handler.sendEmptyMessage(1001);
            }

            @Override
            public void onFailure() {
                // The video is unchanged: the track chosen before comes back and an error shows.
                handler.sendEmptyMessage(1002);
            }

            @Override
            public void onProgress(float progress) {
                int pro = Math.max(Math.min(Math.round(progress * 100), 100), 0);
                handler.sendEmptyMessage(pro);
            }
        });
    }

    private void loadCover(String inFilePath, long duration) {
        // Marks extraction as running so a cover click shows the loading toast instead of opening
        // an empty dialog.
        loadCover = 1016;
        String thumbDir = RecorderUtils.getThumb(inFilePath);
        String outFilePath = RecorderUtils.getThumbPath(inFilePath);
        // Duration in seconds, passed with a count of 8. For example, a 15000 ms clip passes 15.0.
        float frameRate = duration / 1000f;
        EpEditor.execCmd(RecorderUtils.ffmengFindThumbMultipleCmd(inFilePath, outFilePath, frameRate, 8), duration, new OnEditorListener() {
            @Override
            public void onSuccess() {
                // `outFilePath` is a pattern rather than a single file: `intentRelease` runs it
                // through `String.format` with 1 to get the first thumbnail.
                mCoverPath = outFilePath;
                mVideoView.mCurrState = JCVideoViewbyXuan.CURRENT_STATE_NORMAL;
                handler.sendEmptyMessage(1013);
                Log.e(TAG, "FFmpeg_EpMedia:封面 获取成功" + outFilePath);
            }

            @Override
            public void onFailure() {
                Log.e(TAG, "FFmpeg_EpMedia:封面 获取失败--->" + mVideoView.getDuration());
                // ffmpeg 失败时改用 MediaMetadataRetriever 截取封面
                AsyncUtils.doAsync(this, new AsyncUtils.Function<OnEditorListener>() {
                    @Override
                    public void doFunction(OnEditorListener listener) throws Exception {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(inFilePath);
                        for (int i = 0; i < 8; i++) {
                            int revisal = 8 - i;//（微调）当获取不到末尾帧时，默认获取接近末尾的帧
                            // Frame i is taken at duration/(8-i), converted to the microseconds
                            // `getFrameAtTime` expects. For a 16000 ms clip, i=0 gives 2000 ms
                            // (2,000,000 µs) and i=7 gives 16000 ms, the last frame.
                            Bitmap bitmap = mmr.getFrameAtTime(mVideoView.getDuration() / revisal * 1000);
                            // Files are numbered 1 to 8, matching the pattern that `intentRelease`
                            // formats with 1.
                            FileUtil.saveFileByBitmap(bitmap, thumbDir, RecorderUtils.getThumbPath(inFilePath, i + 1));
                            if (i == 7) mmr.release();
                        }
                        mCoverPath = outFilePath;
                        mVideoView.mCurrState = JCVideoViewbyXuan.CURRENT_STATE_NORMAL;
                        handler.sendEmptyMessage(1013);
                        Log.e(TAG, "FFmpeg_EpMedia:封面 获取成功" + outFilePath);
                    }
                });
            }

            @Override
            public void onProgress(float progress) {
                Log.e(TAG, "FFmpeg_EpMedia:封面中");
            }
        });
    }

    private void onNext() {
        Log.e(TAG, "onNext: 压缩前" + mCurrPath);
        // Compression works on `mCurrPath`, so every applied edit is included. Code 1003 then
        // calls `intentRelease` with the compressed file.
        compressVideo();
    }

    public void setControlVisible(boolean isShow) {
        // INVISIBLE rather than GONE, so the layout keeps its space when the controls hide.
        int visibility = isShow ? View.VISIBLE : View.INVISIBLE;
        mRlBottom.setVisibility(visibility);
        mRlBottom.setVisibility(visibility);
        mRlTop.setVisibility(visibility);
        mRlTop.setVisibility(visibility);
    }

    public void showWaitDialog(boolean isShow, String hitText) {
        mWaitDialog.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        if (isShow) {
            mHitText = hitText;
            // Each new job starts at "0%" under its own hint. The handler's `default` branch
            // reuses `mHitText` for later percentages.
            mTvLoding.setText(hitText + " " + 0 + "%");
        }
    }

    public void showToast(String text) {
        ToastUtil.showToast(this, text);
    }


    private void intentRelease(String path) {
        mVideoView.stop();
        mVideoView.reset();
        // Cover priority: a frame confirmed in the dialog, then the first extracted thumbnail,
        // then a frame saved from the compressed file.
        if (TextUtils.isEmpty(thumbPath)) {
            if (TextUtils.isEmpty(mCoverPath)) {
                thumbPath = RecorderUtils.saveThumbByStrote(path);
            } else {
                thumbPath = String.format(mCoverPath, 1);//取封面图第一张
            }
        }

        Intent intent = new Intent(this, ReleasexActivity.class);
        long duration = mVideoView.getDuration();
        intent.putExtra("video_path", path);
        intent.putExtra("video_length", duration);
        intent.putExtra("video_thumb", thumbPath);
        // The music id is only sent when one is set, either from the launching intent or a track
        // picked here.
        if (!TextUtils.isEmpty(mCurrBgmId)) intent.putExtra("music_id", mCurrBgmId);
        startActivity(intent);
        // Finishing here means Back from the release screen does not return to this preview.
        finish();
    }

}
