/*
 * Lets the user turn Wi-Fi auto download on or off, see and change the storage folder, and
 * download, continue, pause, upgrade or delete one package, which every control addresses as type
 * 2. Clicks go through the request methods: these check the network and either start the download
 * at once or ask first in a ConfirmDialog. Progress comes back as broadcasts.
 * DownloadStatusReceiver turns each one into a state code and a value in the shared
 * downloadProgress field, then calls refreshVoiceState, which reaches applyVoiceViewState through
 * refreshVoiceViews. A storage change goes from SdcardChooserDialog to onPathChanged, a confirm
 * dialog, and finally PackageMoveTask.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.dict.stats.Analytics;
import com.kk.dict.download.VoiceDownloadManager;
import com.kk.dict.helpyct.R;
import com.kk.dict.helpyct.provider.SettingsStore;
import com.kk.dict.utils.ErrorLogger;
import com.kk.dict.utils.FileUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.PathUtils;
import com.kk.dict.utils.StorageUtils;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.LoadingDialog;
import com.kk.dict.view.SdcardChooserDialog;

import java.io.File;
import java.util.List;

/**
 * 下载页面Activity，设置参数并提供手动下载控制
 */
public class DownloadActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, SdcardChooserDialog.PathChangeListener {
	/**
	 * The state codes are only compared for equality in the switch of applyVoiceViewState, so the
	 * gaps between values mean nothing. A new state needs its own case there, or it reaches the
	 * default branch and is logged as unknown.
	 */
	private static final int STATE_NONE = 0;// 未定义状态
	private static final int STATE_NOT_DOWNLOADED = 1;// 未下载
	private static final int STATE_DOWNLOADING = 2;// 下载中
	private static final int STATE_PAUSED = 3;// 下载中(暂停状态)
	/**
	 * Passing this state changes no widget, because its case in applyVoiceViewState is empty.
	 */
	private static final int STATE_IDLE = 4;// 空闲状态
	private static final int STATE_UNZIPPING = 6;// 释放中
	private static final int STATE_DOWNLOADED = 7;// 下载已完成
	private static final int STATE_DELETING = 9;//删除中
	private static final int STATE_UPGRADE = 10;// 有更新
	
	private Button backButton;
	private ToggleButton autoDownloadToggle;
	private RelativeLayout sdcardPathLayout;
	private TextView sdcardUsageText;
	private ImageView sdcardBottomLine;
	/**
	 * Long-clicking this container opens the delete dialog, but only in the downloaded and upgrade
	 * states, the two states that make it long-clickable.
	 */
	private View voicePackageView;
	private TextView voiceStatusText;
	private ImageView voiceDownloadImage;
	/**
	 * The bar and the step text below both pause the download when tapped, but only the
	 * downloading state makes them clickable.
	 */
	private ProgressBar voiceProgressBar;
	private TextView voiceStepText;
	private ProgressBar voiceDeleteProgressBar;
	private ImageView voiceContinueImage;
	private ImageView voiceUpgradeImage;
	/**
	 * Set in registerStatusReceiver; unregisterStatusReceiver checks it for null before
	 * unregistering.
	 */
	private DownloadStatusReceiver statusReceiver;
	// 当前下载进度
	private int downloadProgress = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// bindViews must run before setListeners and initState, because both use the view fields
		// it fills. Broadcasts reach the receiver on the main thread, so none is handled before
		// onCreate returns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		// 初始化控件
		bindViews();
		// 设置动作监听
		setListeners();
		// 注册广播接收器
		registerStatusReceiver();
		// 初始化页面
		initState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with Analytics.onPause in onPause so each visible period is reported.
		Analytics.onResume(this);
		Analytics.logEvent(this, "download_page_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// 解绑广播接收器
		unregisterStatusReceiver();
		// The receiver is unregistered first, so no broadcast can refresh views of an activity
		// that is being destroyed.
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Views are matched against the stored fields, and every package action here uses type 2.
		if (v.equals(backButton)) {// 顶栏返回按钮
			finish();
		} else if (v.equals(sdcardPathLayout)) {// 下载路径设置布局
			// Choosing a storage needs API level 14 or later; older systems only get a toast.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Toast.makeText(this, R.string.sdcard_system_too_old, Toast.LENGTH_SHORT).show();
				return;
			}
			List<StorageUtils.StorageInfo> storageList = StorageUtils.getStorageList(this);
			// Zero or one storage entry leaves nothing to choose, so only a prompt is shown.
			if (storageList.size() <= 1){
                Toast.makeText(this, R.string.sdcard_only_one_prompt, Toast.LENGTH_SHORT).show();
            }else {
                // The dialog reports the chosen path back through onPathChanged on this activity.
                SdcardChooserDialog dialog = new SdcardChooserDialog(this, storageList);
                dialog.setPathChangeListener(this);
                dialog.show();
            }
		} else if (v.equals(voiceDownloadImage)) {
			requestDownload(2);
			Analytics.logEvent(this, "download_page_voice");
		} else if (v.equals(voiceContinueImage)) {
			requestContinue(2);
			Analytics.logEvent(this, "download_page_voice_continue");
		} else if (v.equals(voiceProgressBar) || v.equals(voiceStepText)) {
			// Pausing needs no network check and no dialog. Nothing is refreshed here; the view
			// changes only when a pause broadcast or a later state broadcast arrives.
			VoiceDownloadManager.pauseDownload(this, 2);
			Analytics.logEvent(this, "download_page_voice_pause");
		} else if (v.equals(voiceUpgradeImage)) {
			requestUpgrade(2);
			Analytics.logEvent(this, "download_page_voice_upgrade");
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.equals(autoDownloadToggle)) {// Wifi下自动下载
			// The toggle already holds isChecked, so this call changes nothing and does not
			// trigger this listener again.
			autoDownloadToggle.setChecked(isChecked);
			// Stored here and read back by initState the next time the page opens.
			SettingsStore.setAutoDownload(this, isChecked);
		}
		// Logged for every button that reaches this listener, because the call sits outside the
		// toggle check.
		Analytics.logEvent(this, "download_page_wifi_auto");
	}

	/**
	 * Each cast must match the widget type in the download layout, or findViewById results fail
	 * with ClassCastException.
	 */
	private void bindViews(){
		backButton = (Button) findViewById(R.id.button_title);
		autoDownloadToggle = (ToggleButton) findViewById(R.id.toggle_download_auto);
		sdcardPathLayout = (RelativeLayout) findViewById(R.id.relative_download_path);
		sdcardUsageText = (TextView) findViewById(R.id.text_sdcard_usage);
		sdcardBottomLine = (ImageView) findViewById(R.id.image_sdcard_bottom_line);

		voicePackageView = findViewById(R.id.package_voice);
		voiceStatusText = (TextView) findViewById(R.id.text_download_status_voice);
		voiceDownloadImage = (ImageView) findViewById(R.id.image_download_voice);
		voiceProgressBar = (ProgressBar) findViewById(R.id.progress_download_voice);
		voiceStepText = (TextView) findViewById(R.id.text_download_step_voice);
		voiceDeleteProgressBar = (ProgressBar) findViewById(R.id.progress_delete_voice);
		voiceContinueImage = (ImageView) findViewById(R.id.image_continue_voice);
		voiceUpgradeImage = (ImageView) findViewById(R.id.image_upgrade_voice);
	}
	
	/**
	 * Every clickable control shares onClick. Long-click deletion has its own listener, so onClick
	 * never deals with it.
	 */
	private void setListeners(){
		backButton.setOnClickListener(this);
		autoDownloadToggle.setOnCheckedChangeListener(this);
		sdcardPathLayout.setOnClickListener(this);
		voicePackageView.setOnLongClickListener(new DeleteVoiceLongClickListener());
		voiceDownloadImage.setOnClickListener(this);
		voiceContinueImage.setOnClickListener(this);
		voiceUpgradeImage.setOnClickListener(this);
		voiceProgressBar.setOnClickListener(this);
		voiceStepText.setOnClickListener(this);
	}

	/**
	 * Each of these nine actions has a matching branch in DownloadStatusReceiver.onReceive; a new
	 * broadcast must be added in both places.
	 */
	private void registerStatusReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kk.dict.helpyct.action.broadcast_download_start");
		intentFilter.addAction("com.kk.dict.helpyct.action.broadcast_download_step");
		intentFilter.addAction("com.kk.dict.helpyct.action.broadcast_download_finished");
		intentFilter.addAction("com.kk.dict.helpyct.action.broadcast_unzip_start");
		intentFilter.addAction("com.kk.dict.helpyct.action.broadcast_unzip_step");
		intentFilter.addAction("com.kk.dict.helpyct.action.broadcast_unzip_finished");
		intentFilter.addAction("com.kk.dict.helpyct.action.broadcast_delete_start");
		intentFilter.addAction("com.kk.dict.helpyct.action.broadcast_delete_finished");
		intentFilter.addAction("com.kk.dict.helpyct.action.broadcast_download_pause");
		statusReceiver = new DownloadStatusReceiver();
		registerReceiver(statusReceiver, intentFilter);
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, so this
	 * must run once per registration.
	 */
	private void unregisterStatusReceiver() {
		if (statusReceiver != null) {
			unregisterReceiver(statusReceiver);
		}
	}

	/**
	 * 初始状态设置
	 */
	private void initState() {
		// The first view state comes from the stored setting and from questions to
		// VoiceDownloadManager, not from broadcasts, so a page opened mid-download shows
		// downloading. downloadProgress is still -1, so the step text stays empty until the first
		// step broadcast.
		autoDownloadToggle.setChecked(SettingsStore.isAutoDownload(this));
		refreshSdcardPath();
		refreshVoiceState(2, resolveVoiceState(2));
	}

	@Override
	public void onPathChanged(final String oldPath, final String newPath) {
		// Choosing the same path does nothing. For a different path, the move is refused while a
		// download or a delete is running, and the user is asked before anything is moved.
		if (!oldPath.equals(newPath)) {
			// 检查下载和删除任务
			if (isDownloading() || isDeleting()) {
				Toast.makeText(this, R.string.move_in_downloading_deleting_prompt,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 提示用户是否转移安装包
			final ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage(R.string.move_package_prompt);
			dialog.setNegativeButton(R.string.no);
			dialog.setPositiveButton(R.string.yes);
			dialog.setDismissListener(new MoveDialogDismissListener(this, dialog));
			dialog.setConfirmListener(new MoveConfirmListener(this, dialog, oldPath, newPath));
			dialog.show();
		}
	}

	/**
	 * 获取是否有下载任务正在执行中
	 * 
	 * @return true：有下载任务正在执行 false：没有下载任务正在执行
	 */
	public boolean isDownloading() {
		// The array holds only type 2; the loop returns true at the first busy type, so more types
		// can be added to the array.
		int[] types = { 2 };
		for (int type : types) {
			if (VoiceDownloadManager.isDownloading(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取是否有删除任务正在执行中
	 * 
	 * @return true：有删除任务正在执行 false：没有删除任务正在执行
	 */
	public boolean isDeleting() {
		// Same pattern as isDownloading, but it asks about deletion.
		int[] types = { 2 };
		for (int type : types) {
			if (VoiceDownloadManager.isDeleting(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 下载请求
	 * 
	 * @param type 下载类型
	 */
	public void requestDownload(final int type) {
		// 网络状态判断
		if (NetworkUtils.isMobileDataConnected(this)) {// 当前为移动网络
			// 显示移动数据提示对话框
			final ConfirmDialog dialog = new ConfirmDialog(this);
			// Mobile data is tested first, so a download over mobile data always asks before
			// starting; the confirm listener gets the type and handles the start.
			dialog.setMessage(getDownloadPromptId(type));
			dialog.setNegativeButton(R.string.no);
			dialog.setPositiveButton(R.string.yes);
			dialog.setDismissListener(new DownloadDismissListener(this, dialog));
			dialog.setConfirmListener(new DownloadConfirmListener(this, type, dialog));
			dialog.show();
		} else if (NetworkUtils.isNetworkAvailable(this)) {// 当前为Wifi网络
			// On a non-mobile network the download starts with no prompt, unless one is already
			// running or FileUtils.canDownload refuses; either case is skipped silently.
			if (!VoiceDownloadManager.isDownloading(type)
					&& FileUtils.canDownload(this, type)) {
					VoiceDownloadManager.startDownload(this, type, false);
			}
		} else {// 当前为无网络
			Toast.makeText(this, R.string.without_network_to_download,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 升级请求
	 * 
	 * @param type 下载类型
	 */
	public void requestUpgrade(final int type) {
		// 网络状态判断
		if (NetworkUtils.isMobileDataConnected(this)) {// 当前为移动网络
			// 显示移动数据提示对话框
			final ConfirmDialog dialog = new ConfirmDialog(this);
			// Same flow as requestDownload except for the message and the listener classes;
			// without mobile data it calls the same startDownload as a new download.
			dialog.setMessage(getUpgradePromptId(type));
			dialog.setNegativeButton(R.string.no);
			dialog.setPositiveButton(R.string.yes);
			dialog.setDismissListener(new UpgradeDismissListener(this, dialog));
			dialog.setConfirmListener(new UpgradeConfirmListener(this, type, dialog));
			dialog.show();
		} else if (NetworkUtils.isNetworkAvailable(this)) {// 当前为Wifi网络
			if (!VoiceDownloadManager.isDownloading(type)
					&& FileUtils.canDownload(this, type)) {
				VoiceDownloadManager.startDownload(this, type, false);
			}
		} else {// 当前为无网络
			Toast.makeText(this, R.string.without_network_to_download,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 继续下载请求
	 * 
	 * @param type 下载类型
	 */
	public void requestContinue(final int type) {
		// 网络状态判断
		if (NetworkUtils.isMobileDataConnected(this)) {// 当前为移动网络
			// 显示移动数据提示对话框
			final ConfirmDialog dialog = new ConfirmDialog(this);
			// Same network branching as requestDownload, with the continue message and listeners.
			dialog.setMessage(getContinuePromptId(type));
			dialog.setNegativeButton(R.string.no);
			dialog.setPositiveButton(R.string.yes);
			dialog.setDismissListener(new ContinueDismissListener(this, dialog));
			dialog.setConfirmListener(new ContinueConfirmListener(this, type, dialog));
			dialog.show();
		} else if (NetworkUtils.isNetworkAvailable(this)) {// 当前为Wifi网络
			if (!VoiceDownloadManager.isDownloading(type)
					&& FileUtils.canDownload(this, type)) {
				VoiceDownloadManager.startDownload(this, type, false);
				// Unlike download and upgrade, continue switches the view at once. The step text
				// shows the last downloadProgress, or stays empty while it is -1.
				refreshVoiceState(type, STATE_DOWNLOADING);// 手动更新状态为正在下载
			}
		} else {// 当前为无网络
			Toast.makeText(this, R.string.without_network_to_download,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取下载提示语ID
	 * 
	 * @param type 下载类型
	 * 
	 * @return 提示语ID
	 */
	private int getDownloadPromptId(int type) {
		// Any type other than 2 is logged and 0 is returned instead of a string ID.
		int promptId = 0;
		switch (type) {
		case 2:
			promptId = R.string.mobiledata_download_voice_package;
			break;

		default:
			ErrorLogger.logUnknownType(type);
			break;
		}
		return promptId;
	}
	
	/**
	 * 获取升级提示语ID
	 * 
	 * @param type 下载类型
	 * 
	 * @return 提示语ID
	 */
	private int getUpgradePromptId(int type) {
		// Same mapping as getDownloadPromptId, with the upgrade message.
		int promptId = 0;
		switch (type) {
		case 2:
			promptId = R.string.mobiledata_upgrade_voice_package;
			break;

		default:
			ErrorLogger.logUnknownType(type);
			break;
		}
		return promptId;
	}
	
	/**
	 * 获取续传提示语ID
	 * 
	 * @param type 下载类型
	 * 
	 * @return 提示语ID
	 */
	private int getContinuePromptId(int type) {
		// Same mapping as getDownloadPromptId, with the continue message.
		int promptId = 0;
		switch (type) {
		case 2:
			promptId = R.string.mobiledata_download_voice_package_continue;
			break;

		default:
			ErrorLogger.logUnknownType(type);
			break;
		}
		return promptId;
	}

	/**
	 * 根据类型及下载当前steps设定下载进度
	 * 
	 * @param type 下载类型
	 * @param step 当前步数
	 */
	private void setDownloadProgress(int type, int step) {
		// Writes the shared downloadProgress field, which applyVoiceViewState reads. Callers must
		// set it before calling refreshVoiceState. An unknown type is logged and the field keeps
		// its old value.
		switch (type) {
		case 2:
			downloadProgress = FileUtils.computeDownloadProgress(type, step);
			break;

		default:
			ErrorLogger.logUnknownType(type);
			break;
		}
	}

	/**
	 * 根据类型重置下载进度
	 * 
	 * @param type 下载类型
	 */
	private void resetDownloadProgress(int type) {
		// -1 makes applyVoiceViewState print an empty step text instead of a percentage.
		switch (type) {
		case 2:
			downloadProgress = -1;
			break;

		default:
			ErrorLogger.logUnknownType(type);
			break;
		}
	}

	/**
	 * 根据类型及解压当前steps设定解压进度
	 * 
	 * @param type 下载类型
	 * @param step 当前步数
	 */
	private void setUnzipProgress(int type, int step) {
		// Unzip progress uses the same field as download progress, so the unzip start broadcast
		// replaces the finished download percentage with the value for unzip step 0.
		switch (type) {
		case 2:
			downloadProgress = FileUtils.computeUnzipProgress(type, step);
			break;

		default:
			ErrorLogger.logUnknownType(type);
			break;
		}
	}

	/**
	 * 根据类型重置解压进度
	 * 
	 * @param type 下载类型
	 */
	private void resetUnzipProgress(int type) {
		// Same reset as resetDownloadProgress, since both phases share one field.
		switch (type) {
		case 2:
			downloadProgress = -1;
			break;

		default:
			ErrorLogger.logUnknownType(type);
			break;
		}
	}

	/**
	 * 更新下载类型及其当前下载状态
	 * 
	 * @param type 下载类型
	 * @param state 状态
	 */
	final void refreshVoiceState(int type, int state) {
		// Package-visible entry point for view refreshes; only type 2 has views, and any other
		// type is logged with no change on screen.
		switch (type) {
		case 2:
			refreshVoiceViews(state);
			break;

		default:
			ErrorLogger.logUnknownType(type);
			break;
		}
	}

    /**
     * 更新发音界面状态
     * @param state 状态
     * @param packageView 包容器，响应长按事件，删除安装包
     * @param statusText 下载状态文本，如未下载，点击下载，下载完成，等待升级
     * @param downloadImage 未下载时显示的下载图标
     * @param upgradeImage 下载完成有更新是显示的更新图标
     * @param continueImage 暂停时显示的继续图标
     * @param downloadProgressBar 下载进度条
     * @param deleteProgressBar 删除进度条
     * @param stepText 进度文本
     * @param downloadProgress 当前进度
     */
    private void applyVoiceViewState(int state, View packageView, TextView statusText,
                                ImageView downloadImage, ImageView upgradeImage, ImageView continueImage,
                                ProgressBar downloadProgressBar, ProgressBar deleteProgressBar,
                                TextView stepText, int downloadProgress) {
        // Each state sets visibility and clickability for every widget, so the result does not
        // depend on the state shown before. The paused state leaves the step text unchanged but
        // hidden, and the idle state changes nothing.
        switch (state) {
            case STATE_NOT_DOWNLOADED:
                // Long click, and with it deletion, is enabled only in the downloaded and upgrade
                // states, so a delete cannot start during a download, unzip or delete.
                packageView.setLongClickable(false);
                statusText.setText(R.string.setting_download_no_text);
                downloadImage.setVisibility(View.VISIBLE);
                continueImage.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.GONE);
                downloadProgressBar.setClickable(false);
                deleteProgressBar.setVisibility(View.GONE);
                stepText.setVisibility(View.GONE);
                stepText.setClickable(false);
                stepText.setText("");
                upgradeImage.setVisibility(View.GONE);
                upgradeImage.setClickable(false);
                break;
            case STATE_DOWNLOADING:
                packageView.setLongClickable(false);
                statusText.setText(R.string.setting_download_downloading_text);
                downloadImage.setVisibility(View.GONE);
                continueImage.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.VISIBLE);
                // Only in this state are the bar and the step text clickable; a tap reaches
                // onClick, which pauses the download.
                downloadProgressBar.setClickable(true);
                deleteProgressBar.setVisibility(View.GONE);
                stepText.setVisibility(View.VISIBLE);
                stepText.setClickable(true);
                // For example, a downloadProgress of 42 shows "42%", and -1 after a reset shows an
                // empty string.
                stepText.setText(downloadProgress >= 0 ? downloadProgress + "%" : "");
                upgradeImage.setVisibility(View.GONE);
                upgradeImage.setClickable(false);
                break;
            case STATE_PAUSED:
                packageView.setLongClickable(false);
                statusText.setText(R.string.setting_download_pause_text);
                downloadImage.setVisibility(View.GONE);
                // The continue icon is the only action offered here; tapping it calls
                // requestContinue.
                continueImage.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                downloadProgressBar.setClickable(false);
                deleteProgressBar.setVisibility(View.GONE);
                stepText.setVisibility(View.GONE);
                stepText.setClickable(false);
                upgradeImage.setVisibility(View.GONE);
                upgradeImage.setClickable(false);
                break;
            case STATE_IDLE:
                break;
            // Looks like downloading on screen, but the bar and the step text are not clickable,
            // so unzipping cannot be paused from this page.
            case STATE_UNZIPPING:
                packageView.setLongClickable(false);
                statusText.setText(R.string.setting_download_downloading_text);
                downloadImage.setVisibility(View.GONE);
                continueImage.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.VISIBLE);
                downloadProgressBar.setClickable(false);
                deleteProgressBar.setVisibility(View.GONE);
                stepText.setVisibility(View.VISIBLE);
                stepText.setClickable(false);
                stepText.setText(downloadProgress >= 0 ? downloadProgress + "%" : "");
                upgradeImage.setVisibility(View.GONE);
                upgradeImage.setClickable(false);
                break;
            case STATE_DOWNLOADED:
                // A finished package can be long-pressed for deletion; no download or upgrade icon
                // is shown.
                packageView.setLongClickable(true);
                statusText.setText(R.string.setting_download_ok_text);
                downloadImage.setVisibility(View.GONE);
                continueImage.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.GONE);
                downloadProgressBar.setClickable(false);
                deleteProgressBar.setVisibility(View.GONE);
                stepText.setVisibility(View.GONE);
                stepText.setClickable(false);
                stepText.setText("");
                upgradeImage.setVisibility(View.GONE);
                upgradeImage.setClickable(false);
                break;
            case STATE_DELETING:
                packageView.setLongClickable(false);
                statusText.setText(R.string.setting_download_deleteing_text);
                downloadImage.setVisibility(View.GONE);
                continueImage.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.GONE);
                downloadProgressBar.setClickable(false);
                // The delete progress bar is visible only in this state.
                deleteProgressBar.setVisibility(View.VISIBLE);
                stepText.setVisibility(View.GONE);
                stepText.setClickable(false);
                stepText.setText("");
                upgradeImage.setVisibility(View.GONE);
                upgradeImage.setClickable(false);
                break;
            // Like the downloaded state, but also shows the clickable upgrade icon, which leads to
            // requestUpgrade.
            case STATE_UPGRADE:
                packageView.setLongClickable(true);
                statusText.setText(R.string.setting_download_upgrade_text);
                downloadImage.setVisibility(View.GONE);
                continueImage.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.GONE);
                downloadProgressBar.setClickable(false);
                deleteProgressBar.setVisibility(View.GONE);
                stepText.setVisibility(View.GONE);
                stepText.setClickable(false);
                stepText.setText("");
                upgradeImage.setVisibility(View.VISIBLE);
                upgradeImage.setClickable(true);
                break;
            default:
                // An unknown state is logged and the views stay as they were.
                ErrorLogger.logUnknownType(state);
                break;
        }
    }

	/**
	 * 更新下载路径显示
	 */
	private void refreshSdcardPath() {
		// The label is the stored path plus the package folder. For example, "/storage/sdcard1"
		// becomes "/storage/sdcard1/kkdict_helpyct/", placed into the template's format specifier.
		String sdcardPath = SettingsStore.getSdcardPath(this);
		String template = getResources().getString(R.string.sdcard_current_path);
		// Same folder suffix as PackageMoveTask uses, so the label names the folder that is moved.
		String show = sdcardPath + "/kkdict_helpyct/";
		String text = String.format(template, show);

		sdcardUsageText.setText(text);
	}

	private void refreshVoiceViews(int state) {
		// downloadProgress is passed as an int read at call time, so it must be set before this
		// call.
		applyVoiceViewState(state, voicePackageView, voiceStatusText,
				voiceDownloadImage, voiceUpgradeImage, voiceContinueImage, voiceProgressBar,
				voiceDeleteProgressBar, voiceStepText, downloadProgress);
	}

	/**
	 * 判断各下载类型当前的状态
	 * 
	 * @param type 下载类型
	 * 
	 * @return 状态
	 */
	private int resolveVoiceState(int type) {
		// Checks run in priority order: downloading, then deleting, then downloaded (upgrade if
		// outdated or already upgrading), then paused, then not downloaded. This method never
		// returns unzipping, idle or none.
		if (VoiceDownloadManager.isDownloading(type)) {
			return STATE_DOWNLOADING;
		} else if (VoiceDownloadManager.isDeleting(type)) {
			return STATE_DELETING;
		} else if (VoiceDownloadManager.isDownloaded(type)) {
			if (VoiceDownloadManager.isOutdated(this, type) || VoiceDownloadManager.isUpgrading(this, type)) {
				return STATE_UPGRADE;
			}
			return STATE_DOWNLOADED;
		} else {
			if (VoiceDownloadManager.isPaused(this, type)) {
				return STATE_PAUSED;
			} else {
				return STATE_NOT_DOWNLOADED;
			}
		}
	}

	private class DownloadStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type extra defaults to 0, which the progress and refresh helpers log as
			// unknown and then ignore.
			String action = intent.getAction();
			if (action.equals("com.kk.dict.helpyct.action.broadcast_download_start")) {
				int type = intent.getIntExtra("param_download_type", 0);
				// Every branch sets the progress before refreshing, because refreshVoiceState
				// reads the field at call time.
				setDownloadProgress(type, 0);
				refreshVoiceState(type, STATE_DOWNLOADING);
			} else if (action.equals("com.kk.dict.helpyct.action.broadcast_download_step")) {
				int type = intent.getIntExtra("param_download_type", 0);
				int step = intent.getIntExtra("param_download_step", 0);
				setDownloadProgress(type, step);
				refreshVoiceState(type, STATE_DOWNLOADING);
			} else if (action.equals("com.kk.dict.helpyct.action.broadcast_download_finished")) {
				int type = intent.getIntExtra("param_download_type", 0);
				boolean result = intent.getBooleanExtra(
						"param_download_result", false);
				// A successful download stays in the downloading state at the value for step 100;
				// the unzip start broadcast is what switches to unzipping. A failure resets the
				// progress and shows the paused state with its continue icon.
				if (result) {
					setDownloadProgress(type, 100);
					refreshVoiceState(type, STATE_DOWNLOADING);
				} else {
					resetDownloadProgress(type);
					refreshVoiceState(type, STATE_PAUSED);
				}
			} else if (action.equals("com.kk.dict.helpyct.action.broadcast_unzip_start")) {
				int type = intent.getIntExtra("param_unzip_type", 0);
				setUnzipProgress(type, 0);
				refreshVoiceState(type, STATE_UNZIPPING);
			} else if (action.equals("com.kk.dict.helpyct.action.broadcast_unzip_step")) {
				int type = intent.getIntExtra("param_unzip_type", 0);
				int step = intent.getIntExtra("param_unzip_step", 0);
				setUnzipProgress(type, step);
				refreshVoiceState(type, STATE_UNZIPPING);
			} else if (action.equals("com.kk.dict.helpyct.action.broadcast_unzip_finished")) {
				int type = intent.getIntExtra("param_unzip_type", 0);
				boolean result = intent.getBooleanExtra(
						"param_unzip_result", false);
				// A successful unzip is the only broadcast that leads to the downloaded state; a
				// failed one falls back to paused so it can be continued.
				if (result) {
					setUnzipProgress(type, 100);
					refreshVoiceState(type, STATE_DOWNLOADED);
				} else {
					resetUnzipProgress(type);
					refreshVoiceState(type, STATE_PAUSED);
				}
			} else if (action.equals("com.kk.dict.helpyct.action.broadcast_delete_start")) {
				int type = intent.getIntExtra("param_delete_type", 0);
				refreshVoiceState(type, STATE_DELETING);
			} else if (action.equals("com.kk.dict.helpyct.action.broadcast_delete_finished")) {
				int type = intent.getIntExtra("param_delete_type", 0);
				boolean result = intent.getBooleanExtra(
						"param_delete_result", false);
				if (result) {
					// After a successful delete the download icon is shown again and long click is
					// disabled.
					refreshVoiceState(type, STATE_NOT_DOWNLOADED);
				} else {
					// A failed delete shows the package as it now stands, so a delete can be
					// tried again.
					refreshVoiceState(type, resolveVoiceState(type));
				}
			} else if (action.equals("com.kk.dict.helpyct.action.broadcast_download_pause")) {
				int type = intent.getIntExtra("param_download_type", 0);
				// Pausing through onClick is reflected only when this broadcast arrives.
				refreshVoiceState(type, STATE_PAUSED);
			}
		}
	}

	/**
	 * Shared delete prompt: the dialog's confirm listener gets the type and handles the delete.
	 */
	private void showDeleteConfirm(int prompt, final int type) {
		// 显示删除数据提示对话框
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage(prompt);
		dialog.setNegativeButton(R.string.no);
		dialog.setPositiveButton(R.string.yes);
		dialog.setDismissListener(new DeleteDismissListener(this, dialog));
		dialog.setConfirmListener(new DeleteConfirmListener(this, type, dialog));
		dialog.show();
	}

	/**
	 * Moves the package folder between storages off the main thread and returns one of three
	 * result codes. As an inner class it calls the activity's refreshSdcardPath when it succeeds.
	 */
	class PackageMoveTask extends AsyncTask<Object, Object, Integer> {
		private static final int RESULT_NO_SPACE = 1;
		private static final int RESULT_FAILED = 2;
		private static final int RESULT_SUCCESS = 3;
		private Context context;
		private String oldPath;
		private String newPath;
		private LoadingDialog progressDialog;

		public PackageMoveTask(Context context, String oldPath, String newPath) {
			this.context = context;
			this.oldPath = oldPath;
			this.newPath = newPath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new LoadingDialog(context);
			progressDialog.setTitle(R.string.package_move_prompt);
			progressDialog.setMessage(R.string.package_moving);
			// The loading dialog cannot be cancelled, so it stays up until onPostExecute dismisses
			// it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Both the source and the target are the package folder under the storage root, with
			// the suffix used by refreshSdcardPath.
			String oldFolder = oldPath + "/kkdict_helpyct/";
			long packageSize = FileUtils.getDirSize(new File(oldFolder));
			long availableSize = FileUtils.getAvailableSize(newPath);
			// 目标存储需比数据包多留出64MB空间
			if (availableSize <= packageSize + FileUtils.MIN_FREE_SIZE) {
				return RESULT_NO_SPACE;
			}

			String newFolder = newPath + "/kkdict_helpyct/";
			// The target folder is cleared first so the copy starts empty. The old folder is
			// deleted only after copyDir returns true; on failure it stays in place.
			FileUtils.deleteDir(new File(newFolder));
			boolean result = FileUtils.copyDir(oldFolder, newFolder);
			if (result) {
				FileUtils.deleteDir(new File(oldFolder));
			} else {
				return RESULT_FAILED;
			}

			return RESULT_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the dialog and the toasts can be touched directly; the
			// dialog is dismissed before any result is shown.
			progressDialog.dismiss();
			switch (result) {
			case RESULT_NO_SPACE:
				Toast.makeText(context, R.string.move_target_storage_not_enough,
						Toast.LENGTH_SHORT).show();
				break;
			case RESULT_FAILED:
				Toast.makeText(context, R.string.move_package_failed,
						Toast.LENGTH_SHORT).show();
				break;
			case RESULT_SUCCESS:
				Toast.makeText(context, R.string.move_package_successful,
						Toast.LENGTH_SHORT).show();
				// The new path is stored, PathUtils.sdcardPath is updated and the label is
				// refreshed before the self-restart broadcast is sent.
				SettingsStore.setSdcardPath(context, newPath);
				PathUtils.sdcardPath = newPath;
				refreshSdcardPath();

				// 发送自重启广播
				Intent intent = new Intent("com.kk.dict.helpyct.action.broadcast_self_restart");
				context.sendBroadcast(intent);
				break;
			default:
				// A result code outside the three defined values is only logged; the dialog is
				// already dismissed.
				ErrorLogger.logUnknownResult();
				break;
			}
		}
	}

	private class DeleteVoiceLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			// Returns true even for other views, so every long click this listener gets is
			// consumed.
			if (v.equals(voicePackageView)) {
				showDeleteConfirm(R.string.delete_voice_prompt, 2);
			}
			return true;
		}
	}
}
