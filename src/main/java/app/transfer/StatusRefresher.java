/*
 * Self-rescheduling refresh loop for MainActivity, with mode choosing what is refreshed. Mode 0
 * runs every 8 s: it shows a no-peer status when none is stored, or starts a background
 * reachability check with PeerRequestTask when a peer exists and no result is pending. Any other
 * mode runs every 1.2 s: it rebuilds this device's share URL, updates the URL text, QR image and
 * network hint, and writes the URL to StationService.serverUrl for the pair request to read. Each
 * run posts itself again on mainHandler, so one initial post keeps a loop alive.
 */
package app.transfer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.support.KtRuntime;

import kotlin.text.StringsKt;

import com.velvovan.lantransfer.MainActivity;
import com.velvovan.lantransfer.R;
import com.velvovan.lantransfer.StationService;

public final class StatusRefresher implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public StatusRefresher(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0: {
                PeerStore peerStore = mainActivity.peerManager;
                if (peerStore == null) {
                    KtRuntime.throwUninitializedPropertyAccessException("peerManager");
                    throw null;
                }
                Peer peer = peerStore.load();
                if (peer == null) {
                    ConnectState connectState = ConnectState.NONE;
                    String string = mainActivity.getString(R.string.peer_none);
                    KtRuntime.checkNotNullExpressionValue("getString(...)", string);
                    mainActivity.setPeerStatus(connectState, string);
                } else if (!mainActivity.hasPendingResult) {
                    // The network call runs on a new thread, not on mainHandler, so the UI thread
                    // never waits on the peer.
                    KtRuntime.startThread(null, new PeerRequestTask(peer, mainActivity, 0), 31);
                }
                mainActivity.mainHandler.postDelayed(this, 8000L);
                return;
            }
            default: {
                StationService.Companion companion = StationService.Companion;
                companion.getClass();
                String url = ShareUrl.buildUrl(mainActivity);
                mainActivity.updateServiceStatus();
                if (!StringsKt.isBlank(url)) {
                    // Text and QR are updated only when the URL differs from lastText, so the
                    // bitmap is not rebuilt every 1.2 s. A QR box hidden at that moment has its
                    // image cleared instead, and it is not regenerated until the URL changes
                    // again.
                    if (!KtRuntime.areEqual(url, mainActivity.lastText)) {
                        mainActivity.lastText = url;
                        TextView urlView = mainActivity.tvMyUrl;
                        if (urlView == null) {
                            KtRuntime.throwUninitializedPropertyAccessException("tvUrl");
                            throw null;
                        }
                        urlView.setText(url);
                        View qrBox = mainActivity.qrBox;
                        if (qrBox == null) {
                            KtRuntime.throwUninitializedPropertyAccessException("qrBox");
                            throw null;
                        }
                        // 0 is View.VISIBLE.
                        if (qrBox.getVisibility() == 0) {
                            ImageView qrView = mainActivity.ivMyQr;
                            if (qrView == null) {
                                KtRuntime.throwUninitializedPropertyAccessException("ivQr");
                                throw null;
                            }
                            qrView.setImageBitmap(KtRuntime.generateQrBitmap(url));
                        } else {
                            ImageView qrView = mainActivity.ivMyQr;
                            if (qrView == null) {
                                KtRuntime.throwUninitializedPropertyAccessException("ivQr");
                                throw null;
                            }
                            qrView.setImageDrawable(null);
                        }
                    }
                    KtRuntime.checkNotNullParameter("<set-?>", url);
                    // Written on every run with a non-blank URL, even when the URL has not
                    // changed.
                    StationService.serverUrl = url;
                    TextView hintView = mainActivity.tvNetHint;
                    if (hintView == null) {
                        KtRuntime.throwUninitializedPropertyAccessException("tvNetHint");
                        throw null;
                    }
                    // hasHotspotAddress chooses the hotspot-mode hint or the same-WiFi hint. It is
                    // evaluated again below for the colour: brand for hotspot and text_sub
                    // otherwise.
                    hintView.setText(LanAddressUtil.hasHotspotAddress() ? "热点模式：让对方连上你的热点后扫码，提示「无网络」时选保持连接" : "同一 WiFi 直连；也可一台开热点、另一台连上后扫码");
                    TextView hintColorView = mainActivity.tvNetHint;
                    if (hintColorView == null) {
                        KtRuntime.throwUninitializedPropertyAccessException("tvNetHint");
                        throw null;
                    }
                    hintColorView.setTextColor(ContextCompat.getColor(mainActivity, LanAddressUtil.hasHotspotAddress() ? R.color.brand : R.color.text_sub));
                } else {
                    // Clears the QR only on the change from a URL to none. Setting lastText to
                    // empty stops later runs from repeating this and lets the next non-blank URL
                    // count as a change.
                    if (!StringsKt.isBlank(mainActivity.lastText)) {
                        mainActivity.lastText = "";
                        ImageView qrView = mainActivity.ivMyQr;
                        if (qrView == null) {
                            KtRuntime.throwUninitializedPropertyAccessException("ivQr");
                            throw null;
                        }
                        qrView.setImageDrawable(null);
                    }
                    TextView urlView = mainActivity.tvMyUrl;
                    if (urlView == null) {
                        KtRuntime.throwUninitializedPropertyAccessException("tvUrl");
                        throw null;
                    }
                    // When the station is not running, the message says the port is closed. When
                    // it is running but no URL came back, the message asks the user to turn on
                    // WiFi or a hotspot.
                    urlView.setText(!StationService.running ? "端口已关闭，别人连不上本机。点上方「打开端口」即可恢复" : "未检测到局域网地址：请打开 WiFi 或热点");
                    TextView hintView = mainActivity.tvNetHint;
                    if (hintView == null) {
                        KtRuntime.throwUninitializedPropertyAccessException("tvNetHint");
                        throw null;
                    }
                    hintView.setText("开热点的一方点这里显示二维码，另一方连上热点后扫码");
                }
                mainActivity.mainHandler.postDelayed(this, 1200L);
                return;
            }
        }
    }
}
