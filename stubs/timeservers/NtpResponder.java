// Stand-in for the NTP pool servers that DDServerTime asks, which can't be had here. It answers
// each SNTP request on a UDP port of 127.0.0.1 from this machine's clock. The hosts file beside
// this folder (stubs/hosts, given to the JVM as jdk.net.hosts.file) points the pool host names at
// 127.0.0.1; the client asks port 123.
package timeservers;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NtpResponder implements Runnable {
    private final DatagramSocket socket;

    public NtpResponder(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this, "NtpResponder");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket received = new DatagramPacket(buffer, buffer.length);
                socket.receive(received);
                TimeStamp receiveTime = TimeStamp.getCurrentTime();
                NtpV3Impl request = new NtpV3Impl();
                request.setDatagramPacket(received);

                NtpV3Impl reply = new NtpV3Impl();
                reply.setMode(NtpV3Packet.MODE_SERVER);
                reply.setVersion(request.getVersion());
                reply.setStratum(1);
                reply.setReferenceId(0x4c4f434c); // "LOCL": the local clock
                reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                // Real servers give the time their clock was last set here, not this packet's
                // arrival.
                reply.setReferenceTime(receiveTime);
                reply.setReceiveTimeStamp(receiveTime);
                reply.setTransmitTime(TimeStamp.getCurrentTime());
                DatagramPacket answer = reply.getDatagramPacket();
                answer.setSocketAddress(received.getSocketAddress());
                socket.send(answer);
            } catch (IOException e) {
                // closed, or one bad packet: the loop condition decides
            }
        }
    }

    public void stop() {
        socket.close();
    }
}
