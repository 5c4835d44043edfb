/*
 * Runnable that shows an AlertDialog explaining why a peer could not be reached, so it has to run
 * on the main thread. The message lists the peer's rootUrl, the local address and the diagnosis,
 * then the segment, peer-kind and VPN lines, then a fixed checklist. Buttons offer rescanning
 * (PeerDialogListener mode 2), unpairing (mode 3) or plain dismissal.
 */
package app.transfer;

import androidx.appcompat.app.AlertDialog;

import com.velvovan.lantransfer.MainActivity;

public final class PeerFailureDialogTask implements Runnable {
    public final MainActivity activity;
    public final Peer peer;
    public final String local;
    public final String diag;
    public final String segment;
    public final String peerKind;
    public final String vpnLine;

    public PeerFailureDialogTask(MainActivity activity, Peer peer, String local,
                                 String diag, String segment, String peerKind,
                                 String vpnLine) {
        this.activity = activity;
        this.peer = peer;
        this.local = local;
        this.diag = diag;
        this.segment = segment;
        this.peerKind = peerKind;
        this.vpnLine = vpnLine;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        Peer peer = this.peer;
        String local = this.local;
        String diag = this.diag;
        // The segment field is checked under the name $segmentLine.
        String outIp = this.segment;
        String ap = this.peerKind;
        String vpn = this.vpnLine;
        x0.a_2.o("this$0", activity);
        x0.a_2.o("$peer", peer);
        x0.a_2.o("$local", local);
        x0.a_2.o("$diag", diag);
        x0.a_2.o("$segmentLine", outIp);
        x0.a_2.o("$peerKind", ap);
        x0.a_2.o("$vpnLine", vpn);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("连不上 " + peer.name);
        String address = peer.rootUrl;
        // segment, peerKind and vpnLine are joined with no separator, so any line breaks between
        // them must come from the strings themselves; address is used twice, so checklist item 2
        // quotes the same rootUrl as the first line.
        builder.setMessage("对方地址：" + address
                + "\n本机地址：" + local
                + "\n诊断结果：" + diag
                + "\n\n" + outIp + ap + vpn
                + "\n\n依次确认：\n1. 对方 App 是否打开、是否在搬家/主页界面（退出即断）\n2."
                + " 对方 App 显示的地址是否就是 " + address + "（换网后会变）\n3. 电脑端防火墙是否放行 TCP 8080-8089\n4. 已有 VPN"
                + " 时本 App 会优先走 WiFi 直连；仍不行就关掉 VPN 再试\n5. 路由器是否开了「AP 隔离 / 访客网络」\n6. 手机省电策略冻结后台：设置"
                + " → 应用 → 星桥快传 → 允许后台运行 / 自启动"
        );
        builder.setPositiveButton("重新扫码", new PeerDialogListener(activity, 2));

        // 取消配对
        PeerDialogListener listener = new PeerDialogListener(activity, 3);
        builder.setNeutralButton("取消配对", listener);
        // A null listener keeps the dialog's default behaviour, which only dismisses it.
        builder.setNegativeButton("知道了", null);
        builder.show();
    }
}
