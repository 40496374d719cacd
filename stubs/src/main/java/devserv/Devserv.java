/*
 * Devserv stand-in: a plain replacement for the device server that commands the cameras, which
 * can't be had here. It receives the client's command datagrams ("<length> <text>"), prints each,
 * keeps pan, tilt and zoom for each camera and the picture-in-picture (pnp) state, and after each
 * command, and once at its start, sends a description of its state to the status group with
 * multicast TTL 0, so nothing leaves the machine.
 *
 * java devserv.Devserv [command port] [cameras] [status group] [status port] [media address/port/ttl]
 */
package devserv;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class Devserv {
    static final List<String> DOFS = Arrays.asList("pan", "tilt", "zoom");
    static final double[] MIN = { -100, -25, 1 };
    static final double[] MAX = { 100, 25, 12 };
    static final double[] VIEW = { 50, 37.5 };	// degrees seen at zoom 1, wide and high

    final double[][] pos, speed;		// [camera - 1][pan, tilt, zoom]
    boolean pnpOn;
    int pnpCam = 1;
    final double[] pnpTra = new double[2], pnpSiz = new double[2];
    String lastCmd = "none", lastHost = "none";
    long lastTime;
    final String media;

    Devserv(int cameras, String media) {
        this.media = media;
        pos = new double[cameras][];
        speed = new double[cameras][3];
        for (int i = 0; i < cameras; i++) pos[i] = new double[] { 0, 0, 1 };
    }

    /** Applies the command line that follows the client's "<time> <host>#". */
    void apply(String cmd) {
        if (cmd.trim().length() == 0) {	// what the client sends to turn pnp off
            pnpOn = false;
            lastCmd = "pnp sta off";
            return;
        }
        lastCmd = cmd;
        int cam = 0;
        for (String part : cmd.split("@")) {
            StringTokenizer t = new StringTokenizer(part);
            String word = t.nextToken();
            if (Character.isDigit(word.charAt(0))) {
                cam = Integer.parseInt(word);
                if (!t.hasMoreTokens()) {	// a camera alone is the pnp camera
                    pnpCam = cam;
                    continue;
                }
                word = t.nextToken();
            }
            if (word.equals("pnp")) {
                String feature = t.nextToken();
                if (feature.equals("sta")) {
                    pnpOn = t.nextToken().equals("on");
                    continue;
                }
                double[] box = feature.equals("tra") ? pnpTra : pnpSiz;
                boolean add = t.nextToken().equals("R");
                for (int i = 0; i < 2; i++)
                    box[i] = (add ? box[i] : 0) + Double.parseDouble(t.nextToken());
                continue;
            }
            int d = DOFS.indexOf(word);
            if (d < 0 || cam < 1 || cam > pos.length) continue;	// such as "cam A n A"
            double[] p = pos[cam - 1];
            String mode = t.nextToken();
            double v = Double.parseDouble(t.nextToken());
            if (t.hasMoreTokens()) speed[cam - 1][d] = Double.parseDouble(t.nextToken());
            if (mode.equals("A")) p[d] = v;
            else if (mode.equals("R")) p[d] += v;
            else if (d == 2) p[d] /= v;		// F: the new view is that fraction of this one
            else p[d] += v * VIEW[d] / p[2];	// F: that fraction of the current view
            p[d] = Math.max(MIN[d], Math.min(MAX[d], p[d]));
        }
    }

    /** The status description, in the lines that the client's DevservStatus reads. */
    String describe(String name) {
        StringBuilder s = new StringBuilder();
        s.append(System.currentTimeMillis()).append(' ').append(name).append("#status#");
        s.append("\"GalnoVik devserv stand-in\" ").append(pos.length).append('#');
        s.append(media).append(" localhost#");
        s.append('"').append(lastCmd).append("\" ").append(lastHost).append(' ').append(lastTime);
        for (int i = 0; i < pos.length; i++) {
            double[] p = pos[i], v = speed[i];
            // the line ends in a number: the client reads the zero bytes after it as blanks
            s.append(String.format(Locale.ROOT, "#cam %d \"Camera %d\" pan %.2f %.2f@tilt %.2f %.2f"
                                   + "@pnp sta %s@zoom %.2f %.2f", i + 1, i + 1, p[0], v[0], p[1],
                                   v[1], pnpOn && pnpCam == i + 1 ? "on" : "off", p[2], v[2]));
        }
        return s.toString();
    }

    static byte[] frame(String text) {
        return (text.length() + " " + text).getBytes();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6777;
        int cameras = args.length > 1 ? Integer.parseInt(args[1]) : 3;
        InetAddress group = InetAddress.getByName(args.length > 2 ? args[2] : "239.255.67.77");
        int statusPort = args.length > 3 ? Integer.parseInt(args[3]) : 6778;
        Devserv devserv = new Devserv(cameras, args.length > 4 ? args[4] : "239.255.67.80/6780/0");
        MulticastSocket status = new MulticastSocket();
        status.setTimeToLive(0);
        DatagramSocket commands = new DatagramSocket(port);
        System.out.println("devserv stand-in: " + cameras + " cameras, commands on port " + port
                           + ", status to " + group.getHostAddress() + ":" + statusPort);
        byte[] buf = new byte[65536];
        while (true) {
            byte[] out = frame(devserv.describe("devserv"));
            status.send(new DatagramPacket(out, out.length, group, statusPort));
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            commands.receive(in);
            String text = new String(buf, 0, in.getLength());
            System.out.println("Command from " + in.getAddress().getHostAddress() + ": " + text);
            try {
                text = text.substring(text.indexOf(' ') + 1);	// drop the length
                int hash = text.indexOf('#');
                devserv.lastTime = Long.parseLong(new StringTokenizer(text).nextToken());
                devserv.lastHost = in.getAddress().getHostAddress();
                devserv.apply(text.substring(hash + 1));
            } catch (RuntimeException e) {
                System.out.println("Bad command: " + e);
            }
        }
    }
}
