/*
 * Performs a single SNTP exchange with a named host over UDP and works out how far the local clock
 * is off. requestTime sends a request stamped with the current time, waits for one reply, stamps
 * its arrival, and returns the parsed message, or null on any I/O failure. correctedTimeMillis
 * then turns the message's local time shift into a corrected epoch time. Both stamps come from the
 * injected Clock, so the shift is measured against that same clock.
 */
package net.quaritor.mobicontrol.timesync;

import com.google.inject.Inject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.Clock;

import org.apache.commons.net.ntp.NtpMessage;

/**
 * Simple SNTP client class for retrieving network time.
 */
public class SntpClient {

  private static final int NTP_PORT = 123;
  /**
   * If no reply arrives within this time, receive throws SocketTimeoutException, an IOException,
   * so requestTime logs it and returns null.
   */
  private static final int RECEIVE_TIMEOUT_MS = 10000;
  private static final double MILLIS_PER_SECOND = 1000.0;
  /**
   * Seconds from the NTP epoch to the Unix epoch; adding them turns Unix seconds into NTP seconds.
   */
  private static final double NTP_EPOCH_OFFSET_SECONDS = 2208988800.0;// ((70*365)+17)*86400L

  private final Logger logger;
  private final Clock clock;

  @Inject
  public SntpClient(Logger logger, Clock clock) {
    this.logger = logger;
    this.clock = clock;
  }

  public long correctedTimeMillis(NtpMessage ntpMessage) {
    // The shift is in seconds as a double. For example, a shift of 2.5 with now at 1000 gives 1000
    // + 2500 = 3500 ms. The cast truncates toward zero, so a shift under a millisecond adds
    // nothing.
    return clock.now() + (long) (MILLIS_PER_SECOND * ntpMessage.getLocalTimeShift());
  }

  public NtpMessage requestTime(String ntpHost) {
    NtpMessage ntpMessage = null;
    DatagramSocket datagramSocket = null;

    try {
      datagramSocket = new DatagramSocket();
      // an unanswered request must end, so that the secondary server is tried
      datagramSocket.setSoTimeout(RECEIVE_TIMEOUT_MS);

      final InetAddress address = InetAddress.getByName(ntpHost);
      // The same buffer is reused to receive the reply, which overwrites the request bytes.
      final byte[] buf = new NtpMessage().toByteArray();
      final DatagramPacket packet = new DatagramPacket(buf, buf.length, address, NTP_PORT);

      // Set the transmit timestamp *just* before sending the packet
      NtpMessage.encodeTimestamp(packet.getData(), 40, currentNtpSeconds());

      datagramSocket.send(packet);

      // Get response
      final DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);
      datagramSocket.receive(datagramPacket);

      // Immediately record the incoming timestamp
      final double destinationTime = currentNtpSeconds();

      ntpMessage = new NtpMessage(datagramPacket.getData());
      // Stores the arrival time in the message before its shift is read, both for the log below
      // and by callers.
      ntpMessage.updateDestinationTime(destinationTime);

      // The %d argument is the shift truncated to whole seconds.
      logger.debugFormat("[timesync][SntpClient][syncTime] shift is %d", (long) ntpMessage.getLocalTimeShift());
    } catch (IOException e) {
      logger.error("[timesync][SntpClient][syncTime] failed", e);
    } finally {
      // Runs on both success and failure so the socket is released; closeSocket accepts the null
      // left when the DatagramSocket constructor threw.
      closeSocket(datagramSocket);
    }

    return ntpMessage;
  }

  private double currentNtpSeconds() {
    // For example, clock.now() of 1500 ms gives the offset plus 1.5 seconds; dividing by a double
    // keeps the fraction.
    return NTP_EPOCH_OFFSET_SECONDS + clock.now() / MILLIS_PER_SECOND;
  }

  private static void closeSocket(DatagramSocket datagramSocket) {
    if (datagramSocket != null) {
      datagramSocket.close();
    }
  }
}
