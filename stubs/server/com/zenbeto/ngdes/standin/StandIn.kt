// Stand-in for the exchange's server, written for this project's tests: the entry a test uses.
//   @BeforeClass: StandIn.start()      servers on free loopback ports, and TLS trust for this JVM
//                                      (before Application.onCreate builds the first client)
//   @Before:      StandIn.chooseLine() the app's own line setting, after Application.onCreate
package com.zenbeto.ngdes.standin

import com.zenbeto.ngdes.bean.NetWorkAddressBean
import com.zenbeto.ngdes.bean.netWorkDomain
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.netUtils.TestNetAddress
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.security.KeyPair
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

object StandIn {
    private const val PASSWORD = "standin"
    private const val KEY_STORE = "standin.keyStore"

    val state = ExchangeState()
    private var http: MockWebServer? = null
    // MockWebServer logs each request at INFO; the reference keeps the level set.
    private val log = Logger.getLogger(MockWebServer::class.java.name).apply { level = Level.WARNING }

    /**
     * Starts the HTTPS and the socket.io server once per class loader. The certificate is made once
     * per JVM: the JVM's default trust store (javax.net.ssl.trustStore) is set to it, and another
     * Robolectric sandbox in the same JVM reuses it through the system property KEY_STORE.
     */
    @Synchronized
    fun start() {
        if (http != null) return
        offline()
        val loopback = InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1))
        val keyStore = keyStore()
        val key = keyStore.getKey("standin", PASSWORD.toCharArray()) as PrivateKey
        val cert = keyStore.getCertificate("standin") as X509Certificate
        val held = HeldCertificate(KeyPair(cert.publicKey, key), cert)
        val tls = HandshakeCertificates.Builder().heldCertificate(held).build().sslSocketFactory()
        // Robolectric puts Conscrypt first among the providers after @BeforeClass; the JDK's TLS
        // classes then fail to initialise (Conscrypt's EC parameters). One socket initialises them now.
        tls.createSocket().close()
        val server = MockWebServer()
        server.setDispatcher(ExchangeHttp(state))
        server.useHttps(tls, false)
        server.start(loopback, 0)
        // netty-socketio can't report a port given 0.
        val wsPort = ServerSocket(0, 1, loopback).use { it.localPort }
        val bytes = ByteArrayOutputStream().also { keyStore.store(it, PASSWORD.toCharArray()) }.toByteArray()
        ExchangeSocket(state, wsPort, bytes, PASSWORD).start()
        state.lines.add(Line("1", "127.0.0.1:${server.port}", "127.0.0.1:$wsPort"))
        http = server
    }

    /**
     * Puts the stand-in's lines where the app keeps its line list (Preferences.netAddress, as
     * NetWorkViewModel stores the networkDomainList reply) and switches to the first one the way the
     * line screen does (TestNetAddress.chooseHost), which moves HttpService, HttpServiceNew and
     * SocketUtil to it. Call after Application.onCreate and before the first activity.
     */
    fun chooseLine() {
        val lines = state.lines.map { netWorkDomain(it.id, it.domain, it.wsDomain, 0, null) }
        Preferences.netAddress = NetWorkAddressBean("127.0.0.1", "loopback", ArrayList(lines))
        TestNetAddress.chooseHost(lines[0].domain, "https://" + lines[0].wsDomain)
    }

    /**
     * Host names resolve only from a file that knows localhost, so a host named in the app's code
     * fails at once (UnknownHostException) and nothing outside is contacted. The JVM reads the
     * setting when it first resolves a name (in the runs tried, after @BeforeClass); a
     * -Djdk.net.hosts.file given to the JVM takes its place.
     */
    private fun offline() {
        if (System.getProperty("jdk.net.hosts.file") != null) return
        val hosts = File.createTempFile("standin-hosts", ".txt")
        hosts.deleteOnExit()
        hosts.writeText("127.0.0.1 localhost\n")
        System.setProperty("jdk.net.hosts.file", hosts.path)
    }

    private fun keyStore(): KeyStore {
        val keyStore = KeyStore.getInstance("PKCS12")
        System.getProperty(KEY_STORE)?.let { path ->
            File(path).inputStream().use { keyStore.load(it, PASSWORD.toCharArray()) }
            return keyStore
        }
        val held = HeldCertificate.Builder().commonName("localhost").addSubjectAlternativeName("localhost")
            .addSubjectAlternativeName("127.0.0.1").rsa2048().build()
        keyStore.load(null, null)
        keyStore.setKeyEntry("standin", held.keyPair().private, PASSWORD.toCharArray(), arrayOf(held.certificate()))
        val trust = KeyStore.getInstance("PKCS12")
        trust.load(null, null)
        trust.setCertificateEntry("standin", held.certificate())
        System.setProperty("javax.net.ssl.trustStore", save(trust, "standin-trust").path)
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty(KEY_STORE, save(keyStore, "standin-key").path)
        return keyStore
    }

    private fun save(keyStore: KeyStore, name: String): File = File.createTempFile(name, ".p12").also { file ->
        file.deleteOnExit()
        file.outputStream().use { keyStore.store(it, PASSWORD.toCharArray()) }
    }
}
