package com.velvovan.lantransfer

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.sort.NewestFirstComparator
import app.transfer.ActivityResultHandler
import app.transfer.ClickHandler
import app.transfer.ConnectState
import app.transfer.DeviceExporter
import app.transfer.FileActionHandler
import app.transfer.FileListAdapter
import app.transfer.LanAddressUtil
import app.transfer.Peer
import app.transfer.PeerFailureDialogTask
import app.transfer.PeerRequestTask
import app.transfer.PeerStore
import app.transfer.ReceiveTask
import app.transfer.ServerConnector
import app.transfer.StatusRefresher
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.regex.Pattern
import kotlin.concurrent.thread

class MainActivity : AppCompatActivity() {

    lateinit var adapter: FileListAdapter
    /**
     * FileListAdapter is built over this same list instance, so refreshFileList changes it in
     * place and then calls notifyDataSetChanged; the list is never replaced.
     */
    @JvmField val files = ArrayList<File>()
    /**
     * Posts startupTask and refreshTask to the main thread; onDestroy clears every pending
     * callback so none runs after the activity is gone.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A pool of two worker threads, shut down in onDestroy; once shut down it rejects any new
     * task.
     */
    @JvmField val executor = Executors.newFixedThreadPool(2)
    @JvmField var lastText: String = ""
    @JvmField var hasPendingResult = false
    var qrExpanded = false

    lateinit var btnPort: TextView
    lateinit var tvVersion: TextView
    lateinit var tvPeer: TextView
    lateinit var tvSection: TextView
    lateinit var tvEmpty: TextView
    lateinit var rvFiles: RecyclerView
    /**
     * Holds the last paired peer: startPairing saves it and onResume loads it to choose the status
     * chip.
     */
    lateinit var peerManager: PeerStore

    lateinit var qrBox: LinearLayout
    lateinit var btnQrToggle: TextView
    lateinit var ivMyQr: ImageView
    lateinit var tvMyUrl: TextView
    lateinit var tvNetHint: TextView

    lateinit var tvMulti: TextView
    lateinit var tvDeleteSel: TextView

    /** 把外部分享进来的文件/文本收进本地 */
    fun handleIncomingShare(intent: Intent?) {
        // Returns early on a null intent or any action other than SEND or SEND_MULTIPLE, so a
        // plain launcher intent does nothing here.
        if (intent == null) return
        val action = intent.action ?: return
        if (action != Intent.ACTION_SEND && action != Intent.ACTION_SEND_MULTIPLE) return
        // Every result is collected in toMark; shared text is written right here on the calling
        // thread, while shared streams are copied by ReceiveTask on its own thread.
        val exporter = DeviceExporter(this)
        val toMark = ArrayList<File>()
        // 分享过来的文字 → 落成 .txt
        intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()?.let { text ->
            if (text.isNotBlank()) {
                val dir = exporter.stationDir()
                // Gives a 15-character stamp: the year, month and day digits, an underscore, then
                // the hour, minute and second digits.
                val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                // Characters not allowed in file names, and whitespace, become underscores, and
                // the tag is cut to at most 20 characters.
                val tag = Pattern.compile("[\\\\/:*?\"<>|\\s]").matcher("笔记").replaceAll("_").take(20)
                val f = DeviceExporter.uniqueFile(dir, "${tag}_$ts.txt")
                // A failed write is swallowed, and the length check below then keeps an empty or
                // failed file out of the count.
                runCatching { f.bufferedWriter().use { it.write(text) } }
                if (f.length() > 0) { toMark.add(f) }
            }
        }
        val uris = ArrayList<Uri>()
        // SEND carries a single stream Uri, while SEND_MULTIPLE carries a list of them.
        if (action == Intent.ACTION_SEND) {
            intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let { uris.add(it) }
        } else {
            intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)?.let { uris.addAll(it) }
        }
        if (uris.isNotEmpty()) {
            // ReceiveTask gets toMark, which may already hold the text file, and this method
            // returns without refreshing the list or showing a toast itself.
            Thread(ReceiveTask(uris, this, exporter, toMark)).start()
            return
        }
        refreshFileList()
        // Reached only for text-only shares: one saved note gives "已收到 1 项", and nothing usable
        // gives the "nothing saved" message.
        showToast(if (toMark.isEmpty()) "没有拿到可保存的内容" else "已收到 ${toMark.size} 项，可在列表中查看")
    }

    /**
     * Registered as a property initializer so registration happens before the activity starts, as
     * the Activity Result API requires; a cancelled scan yields null contents and is ignored.
     */
    val scanLauncher = registerForActivityResult(ScanContract()) { r ->
        if (r.contents != null) startPairing(r.contents)
    }

    fun startPairing(url: String) {
        // showToast returns Unit, so `return showToast(...)` shows the message and ends the method
        // when the code is not a valid pairing URL.
        val peer = PeerStore.parse(url) ?: return showToast("二维码无效，请扫描「星桥快传」的配对码")
        // The peer is saved before the connection attempt, so it stays stored even if pairing then
        // fails.
        peerManager.save(peer)
        val name = peer.name
        setPeerStatus(ConnectState.CONNECTING, "连接中：$name")
        showToast("正在连接 $name…")
        // The network request runs on a new thread, and the UI was already switched to CONNECTING
        // above.
        thread { PeerRequestTask(peer, this, 1).runPeerRequest() }
    }

    fun refreshFileList() {
        files.clear()
        val root = getExternalFilesDir(null) ?: return
        for (sub in listOf("station", "pulled")) {
            // listFiles returns null for a missing folder, which is simply skipped.
            val fileList = File(root, sub).listFiles()
            if (fileList != null) {
                // Only regular files are listed, and names ending in ".part" are left out.
                files.addAll(fileList.filter { it.isFile && !it.name.endsWith(".part") })
            }
        }
        files.sortWith(NewestFirstComparator())
        adapter.notifyDataSetChanged()
        tvSection.text = "已收文件（${files.size}）"
        val empty = files.isEmpty()
        tvEmpty.visibility = if (empty) View.VISIBLE else View.GONE
        rvFiles.visibility = if (empty) View.GONE else View.VISIBLE
    }

    fun setPeerStatus(state: ConnectState, text: String) {
        tvPeer.text = text
        val color = when (state) {
            // Long hex literals above Int.MAX_VALUE need toInt(); 0x33FFFFFF already fits in an
            // Int and is white at alpha 0x33, about 20% opacity.
            ConnectState.OK -> 0xFF22C55E.toInt()
            ConnectState.CONNECTING -> 0xFFF59E0B.toInt()
            ConnectState.FAIL -> 0xFFEF4444.toInt()
            ConnectState.NONE -> 0x33FFFFFF
        }
        tvPeer.backgroundTintList = ColorStateList.valueOf(color)
    }

    fun shareFile(file: File) {
        // The authority must match the FileProvider declared for this package; the read grant
        // below lets the chosen app open the content Uri.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val ext = file.extension.lowercase(Locale.ROOT)
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "*/*"
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
            type = mime
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }, "分享文件"))
    }

    /** 配对失败时给出针对性说明，区分"已同一网段"与"不在同一网段"两种完全不同的位置 */
    fun showConnectionHint(peer: Peer, msg: String) {
        val my = LanAddressUtil.findLocalIp(this) ?: "未获取到"
        val peerRaw = peer.rootUrl
        val peerHost = Uri.parse(peerRaw).host ?: "未知"
        val noIp = my == "未获取到"
        val sameSubnet = !noIp && my.substringBeforeLast(".") == peerHost.substringBeforeLast(".")
        val netPart = when {
            noIp -> "本机当前没有可用 IPv4（WiFi/热点可能刚断开），先确认本机二维码能显示地址。"
            sameSubnet -> "本机与对方在同一网段（${my.substringBeforeLast(".")}.x），网络可通，问题在对方端口/防火墙。"
            else -> "本机 $my 与对方 $peerHost 不在同一网段。就算两台都显示同一个 WiFi 名字，" +
                "路由器把 2.4G 和 5G 分成了两个不同网段（或开了访客网络/AP 隔离）也会这样：" +
                "让两台连同一个频段，或关掉路由器的「访客网络 / AP 隔离」，再重新扫码。"
        }
        // Anchored at the start, so "DESKTOP-7Q2" or "PC-LAB" count as a computer, but "MyPC" does
        // not.
        val isPc = Pattern.compile("^(DESKTOP|LAPTOP|PC-)").matcher(peer.name).find()
        val pcTip = if (!isPc) "" else
            "\n\n⚠ 对方是电脑（${peer.name}）：确认电脑上的「星桥快传」正在运行、窗口显示的地址就是 " +
                "$peerRaw，并允许防火墙放行。"
        // VPN / 加速器 / 代理会劫持局域网流量，表现为本机连不上局域网地址
        val mayVpn = runCatching {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val caps = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }
            caps != null && caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN)
        }.getOrDefault(false)
        val vpnTip = if (!mayVpn) "" else "\n\n⚠ 检测到手机开着 VPN / 加速器 / 代理：局域网流量被它接管" +
            "（诊断里出现 from /10.x.x.x 就是这个），关掉 VPN 后重新扫码即可。"
        // Shown through runOnUiThread because this method may be called from a worker thread.
        runOnUiThread(PeerFailureDialogTask(this, peer, my, msg, netPart, pcTip, vpnTip))
    }

    fun launchQrScanner() {
        // Scans QR codes only, with no beep and with rotation allowed.
        scanLauncher.launch(ScanOptions().apply {
            setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            setPrompt("对准另一台手机的二维码")
            setBeepEnabled(false)
            setOrientationLocked(false)
        })
    }

    fun showToast(s: String) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
    }

    /**
     * Posted once at the end of onCreate.
     */
    val startupTask = StatusRefresher(this, 1)

    /**
     * Posted with a delay in onResume and removed in onPause, so it only runs while the screen is
     * in front.
     */
    val refreshTask = StatusRefresher(this, 0)

    fun updateServiceStatus() {
        val running = StationService.running
        // The text says "open" only when the service is running with a port above 0, while the
        // background follows `running` alone.
        val on = running && StationService.port > 0
        if (on) {
            val ip = runCatching { LanAddressUtil.findLocalIp(null) }.getOrNull() ?: "0.0.0.0"
            btnPort.text = "● 服务已开启 · $ip:${StationService.port}   点此关闭"
        } else {
            btnPort.text = "● 服务已关闭 · 点此打开端口"
        }
        btnPort.setBackgroundResource(if (running) R.drawable.bg_port_on else R.drawable.bg_port_off)
        btnPort.setTextColor(Color.WHITE)
    }

    val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    /**
     * A JvmField so other classes can launch the picker; the chosen Uris go to
     * ActivityResultHandler.
     */
    @JvmField val pickFileLauncher = registerForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments()
    ) { ActivityResultHandler(this, 1).onActivityResult(it) }

    /**
     * Runs from the adapter callback whenever the selection changes; with nothing selected the
     * label reads "删除(0)" at 40% opacity.
     */
    fun updateMultiSelectUi() {
        val on = adapter.selectionMode
        tvMulti.text = if (on) "取消" else "多选"
        tvMulti.setTextColor(if (on) 0xFF8AA0C8.toInt() else getColor(R.color.brand))
        tvDeleteSel.visibility = if (on) View.VISIBLE else View.GONE
        tvDeleteSel.text = "删除(${adapter.selectedPaths.size})"
        tvDeleteSel.alpha = if (adapter.selectedPaths.size > 0) 1f else 0.4f
    }

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        setContentView(R.layout.activity_main)
        peerManager = PeerStore(this)
        // Set before selectWifiNetwork so ServerConnector has an application context from the
        // start.
        ServerConnector.appContext = applicationContext
        // 显式绑定 WiFi 网络，避免局域网流量被 VPN 接管
        selectWifiNetwork()
        qrBox = findViewById(R.id.qrBox)
        btnQrToggle = findViewById(R.id.btnQrToggle)
        ivMyQr = findViewById(R.id.ivMyQr)
        btnQrToggle.setOnClickListener(ClickHandler(this, 0))
        tvMyUrl = findViewById(R.id.tvMyUrl)
        tvNetHint = findViewById(R.id.tvNetHint)
        val tvService = findViewById<TextView>(R.id.tvService)
        btnPort = findViewById(R.id.btnPort)
        tvVersion = findViewById(R.id.tvVersion)
        tvPeer = findViewById(R.id.tvPeer)
        tvMulti = findViewById(R.id.tvMulti)
        tvDeleteSel = findViewById(R.id.tvDeleteSel)
        tvMulti.setOnClickListener(ClickHandler(this, 1))
        tvDeleteSel.setOnClickListener(ClickHandler(this, 2))
        // A null or missing versionName leaves just "v".
        tvVersion.text = "v" + (runCatching { packageManager.getPackageInfo(packageName, 0).versionName }.getOrNull() ?: "")
        btnPort.setOnClickListener(ClickHandler(this, 3))
        tvSection = findViewById(R.id.tvSection)
        tvEmpty = findViewById(R.id.tvEmpty)
        rvFiles = findViewById(R.id.rvFiles)

        // Built after rvFiles is bound and before onResume calls refreshFileList, which notifies
        // this adapter.
        adapter = FileListAdapter(
            files,
            FileActionHandler(this, 0),
            FileActionHandler(this, 1),
            FileActionHandler(this, 2),
            { updateMultiSelectUi() }
        )
        rvFiles.layoutManager = LinearLayoutManager(this)
        rvFiles.adapter = adapter

        findViewById<TextView>(R.id.btnScan).setOnClickListener(ClickHandler(this, 4))
        findViewById<TextView>(R.id.btnSend).setOnClickListener(ClickHandler(this, 5))
        findViewById<TextView>(R.id.btnMigrate).setOnClickListener(ClickHandler(this, 6))
        tvPeer.setOnClickListener(ClickHandler(this, 7))

        // Android 13+ 申请通知权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        val serviceIntent = Intent(this, StationService::class.java)
        // From Android O on, the service must be started as a foreground service, which then has
        // to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, serviceIntent)
        } else {
            startService(serviceIntent)
        }
        // Posted rather than run directly, so it runs after onCreate returns.
        mainHandler.post(startupTask)
        // Both handlers ignore intents that don't match them, so calling each in turn is harmless.
        // A re-created activity (b != null) gets the same intent again, which was handled already.
        if (b == null) {
            handlePairLink(intent)   // 冷启动带的配对链接
            handleIncomingShare(intent)
        }
    }

    fun handlePairLink(intent: Intent?) {
        val data = intent?.data ?: return
        if (data.scheme == "velvovan" && data.host == "pair") {
            val url = data.getQueryParameter("u") ?: data.getQueryParameter("url")
                ?: data.toString().substringAfter("u=", "")
            if (url.isNotBlank()) runOnUiThread { confirmPairLink(url) }
        }
    }

    private fun confirmPairLink(url: String) {
        // Parses again here so an invalid link shows a toast before any dialog; the user must
        // confirm before startPairing runs.
        val peer = PeerStore.parse(url) ?: return showToast("二维码无效，请扫描「星桥快传」的配对码")
        AlertDialog.Builder(this)
            .setTitle("连接设备")
            .setMessage("是否连接 ${peer.name}？\n${peer.rootUrl}")
            .setPositiveButton("连接") { _, _ -> startPairing(url) }
            .setNegativeButton("取消", null)
            .show()
    }

    fun selectWifiNetwork() {
        runCatching {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Stores the first network that is Wi-Fi and not a VPN, or null if there is none; if
            // the lookup throws, the previous value is kept.
            ServerConnector.network = cm.allNetworks.firstOrNull { network ->
                val caps = cm.getNetworkCapabilities(network)
                caps != null &&
                    caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) &&
                    !caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN)
            }
        }
    }

    override fun onDestroy() {
        // A null token removes every pending callback and message, including both status tasks.
        mainHandler.removeCallbacksAndMessages(null)
        executor.shutdown()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newer intent instead of the one that first
        // launched the activity.
        setIntent(intent)
        handlePairLink(intent)
        handleIncomingShare(intent)
    }

    override fun onPause() {
        // Stops the delayed refresh while the screen is not in front.
        mainHandler.removeCallbacks(refreshTask)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        selectWifiNetwork()   // 回前台：VPN/WiFi 状态可能变，重选一次网络引用
        refreshFileList()
        val saved = peerManager.load()
        if (saved != null) setPeerStatus(ConnectState.CONNECTING, "检测连接：${saved.name}") else setPeerStatus(ConnectState.NONE, getString(R.string.peer_none))
        // 回前台延迟再刷新一次状态
        mainHandler.removeCallbacks(refreshTask)
        mainHandler.postDelayed(refreshTask, 600)
    }

    companion object {
        const val REQUEST_CODE = 0
    }

}
