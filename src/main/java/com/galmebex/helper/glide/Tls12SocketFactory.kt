/*
 * Wraps another SSLSocketFactory and adds TLS 1.2 to the enabled protocols of each socket it
 * makes. Every createSocket overload passes its arguments to the delegate and sends the result
 * through patch, while cipher suites come from the delegate unchanged.
 */
package com.galmebex.helper.glide

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Socket factory that turns TLS 1.2 on for every socket [delegate] creates; API 16-20 support it
 * but leave it off by default.
 */
class Tls12SocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    /**
     * Layers over the existing socket s; autoClose decides whether closing the new layer also
     * closes s.
     */
    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket =
        patch(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String?, port: Int): Socket = patch(delegate.createSocket(host, port))

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket =
        patch(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress?, port: Int): Socket = patch(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket =
        patch(delegate.createSocket(address, port, localAddress, localPort))

    private fun patch(socket: Socket): Socket {
        if (socket is SSLSocket) {
            // plus appends the name and distinct drops a second copy while keeping the first
            // order, so [TLSv1, TLSv1.1] becomes [TLSv1, TLSv1.1, TLSv1.2] and [TLSv1, TLSv1.2]
            // stays as it is.
            socket.enabledProtocols = socket.enabledProtocols.plus("TLSv1.2").distinct().toTypedArray()
        }
        return socket
    }
}
