// Stand-in for the DTU box (the device the app reaches over Bluetooth LE), living in Robolectric's Bluetooth shadows:
// it advertises as "DTU_" + alias id, offers service ffe0 / characteristic ffe1 and answers the app's frames from its own state.
package standin.dtu;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Frames (notes/bluetooth-dtu.md section 3): a request is "NCCS", dtu id (8), uuid (32), senderPut (8), message id (5),
 * blank (6), body length (2), body, CRLF; a reply is the same up to the message id, then reply code 'A'/'R' (1),
 * display code (4), backup (6), body length (2), body, CRLF. Pushes (S0015, S0024) use the request header. Replies go
 * out as 20-byte notifications, only after the app has written the client configuration descriptor.
 */
public class DtuStandIn {
	public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final byte[] CRLF = { 0x0D, 0x0A };
	/** The cloud stand-in's seed, which both stand-ins start from. */
	private static final File SEED = new File("stubs/standin/cloud/seed.json");

	/** An RTU: a light (type 1) or a doser (type 2). Status 0xC1 on, 0xC2 off, 0xC8 fault, 0xC9 offline. */
	public static class Rtu {
		public String id, name;
		public int type = 1, status = 0xC1, model = 0x0001, power = 0x01;
		// doser readings and targets
		public int ec = 12, ph = 70, ratios = 1, temp = 76, ecTarget, phTarget;

		public Rtu(String id, String name, int type) {
			this.id = id;
			this.name = name;
			this.type = type;
		}
	}

	/** A lighting group: power 0..100 %, 110 super, 255 auto (then program holds {start HHMM, end HHMM, power}). */
	public static class Group {
		public String id, name;
		public int power;
		public final List<Rtu> lights = new ArrayList<Rtu>();
		public final List<int[]> program = new ArrayList<int[]>();

		public Group(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	public final String aliasId, address;
	public final List<Group> groups = new ArrayList<Group>();
	public final List<Rtu> dosers = new ArrayList<Rtu>();
	/** The firmware version, and the one the next firmware image installed brings. */
	public String firmwareVer, upgradeVer = "1.0.1";
	public int temp;
	/** temp1, dim, enable1, temp2, enable2 (T0003 / T0000). */
	public final int[] tempSet = new int[5];
	public String ssid = "", password = "", netIp = "", netDns = "";
	public int dhcp = 1, connectNet = 0, connectServer = 1;
	/** Pairing mode (S0002 .. S0019): the group new lights join. */
	public Group pairingGroup;
	/** Message ids of the frames read, in order (also while silent). */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** When set, the last notification piece of each frame is lost on the way, as over a bad radio link. */
	public volatile boolean loseLastPiece;

	private final Handler main = new Handler(Looper.getMainLooper());
	private long clockOffset;
	private boolean clockSet, inRange, silent;
	private int nextId = 1;
	private Link link;
	private int imageLength, imageCrc;
	private ByteArrayOutputStream image;

	/**
	 * The seed's DTU with this alias id, as the cloud stand-in also starts from it (its groups, lights, dosers,
	 * temperatures and firmware); its MAC address is made from the alias id.
	 */
	public DtuStandIn(String aliasId) {
		this.aliasId = aliasId;
		this.address = String.format("D7:00:%02X:%02X:%02X:%02X", aliasId.hashCode() >>> 24, (aliasId.hashCode() >> 16) & 0xFF,
				(aliasId.hashCode() >> 8) & 0xFF, aliasId.hashCode() & 0xFF);
		JsonObject dtu = seedDtu(aliasId), held = dtu.getAsJsonObject("held");
		firmwareVer = dtu.get("softwareVersion").getAsString();
		for (JsonElement e : held.getAsJsonArray("groups")) {
			JsonObject s = e.getAsJsonObject();
			Group g = new Group(seen(s.get("groupId").getAsString()), s.get("groupName").getAsString());
			g.power = Integer.decode(s.get("power").getAsString());
			for (JsonElement light : s.getAsJsonArray("rtus")) {
				JsonObject l = light.getAsJsonObject();
				Rtu r = seedRtu(l, "rtuId", "rtuName", 1);
				r.status = Integer.decode(l.get("status").getAsString());
				r.power = Integer.decode(l.get("power").getAsString());
				g.lights.add(r);
			}
			groups.add(g);
		}
		for (JsonElement e : held.getAsJsonArray("dosers")) {
			JsonObject s = e.getAsJsonObject();
			Rtu d = seedRtu(s, "doserId", "doserName", 2);
			d.status = Integer.decode(s.get("isOn").getAsString());
			d.ph = (int) Math.round(s.get("ph").getAsDouble() * 10);
			d.ec = (int) Math.round(s.get("ec").getAsDouble() * 10);
			d.ratios = Integer.parseInt(s.get("ratios").getAsString().split(":")[0]);
			d.temp = s.get("temp").getAsInt();
			dosers.add(d);
		}
		temp = held.get("temp").getAsInt();
		String[] set = { "temp1", "dim", "enable1", "temp2", "enable2" };
		for (int i = 0; i < set.length; i++)
			tempSet[i] = held.getAsJsonObject("tempDetail").get(set[i]).getAsInt();
	}

	private static JsonObject seedDtu(String aliasId) {
		try (java.io.Reader in = new java.io.FileReader(SEED)) {
			for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("factoryDtus"))
				if (e.getAsJsonObject().get("aliasId").getAsString().equals(aliasId))
					return e.getAsJsonObject();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalArgumentException("no DTU " + aliasId + " in " + SEED);
	}

	/** A seed RTU. */
	private Rtu seedRtu(JsonObject s, String id, String name, int type) {
		return new Rtu(seen(s.get(id).getAsString()), s.get(name).getAsString(), type);
	}

	/** A seed id: new ids go on from the highest number among them. */
	private String seen(String id) {
		nextId = Math.max(nextId, Integer.parseInt(id.substring(4)) + 1);
		return id;
	}

	// ---- what a test does with the device ----

	/** Switches the device on within reach of the phone: it answers scans and connections. */
	public DtuStandIn putInRange() {
		BluetoothDevice device = adapter().getRemoteDevice(address);
		shadowOf(device).setName("DTU_" + aliasId);
		shadowOf(device).setGattConnectionInterceptor(this::attach);
		inRange = true;
		silent = false;
		return this;
	}

	/** Answers the phone's running LE scans with this device (as its advertisement would). */
	public void advertise() {
		if (!inRange || silent)
			return;
		BluetoothDevice device = adapter().getRemoteDevice(address);
		for (BluetoothAdapter.LeScanCallback cb : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter()).getLeScanCallbacks()))
			cb.onLeScan(device, -50, new byte[0]);
	}

	/** The link drops (the device stays in range, so the phone may connect again). */
	public void dropLink() {
		Link l = link;
		if (l != null && l.connected)
			shadowOf(l.gatt).notifyDisconnection(address);
	}

	/** Silent: out of range as far as the phone can tell; frames are neither answered nor connections accepted. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isConnected() {
		Link l = link;
		return l != null && l.connected && l.notifying;
	}

	/** The device clock as yyyyMMddHHmmss (set by S0001), or null before the first time sync. */
	public String clock() {
		return clockSet ? new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now())) : null;
	}

	/** A light answering pairing mode: it joins the pairing group and the device pushes S0015. */
	public Rtu pushNewLight(String name) {
		if (pairingGroup == null)
			throw new IllegalStateException("not in pairing mode");
		Rtu r = new Rtu(newId("L"), name, 1);
		pairingGroup.lights.add(r);
		push("S0015", cat(text(aliasId, 8), text(r.id, 8), text(r.name, 5)));
		return r;
	}

	/** Pushes the result of a firmware upgrade (S0024). */
	public void pushUpgradeResult(boolean success) {
		push("S0024", cat(new byte[] { (byte) (success ? 1 : 0) }, text(firmwareVer, 10)));
	}

	public Group group(String id) {
		for (Group g : groups)
			if (g.id.equals(id))
				return g;
		return null;
	}

	// ---- the radio ----

	private static BluetoothAdapter adapter() {
		return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/** A new gatt client from the phone: offer the service; raise the connection once connectGatt has returned. */
	private void attach(BluetoothGatt gatt) {
		final ShadowBluetoothGatt sg = shadowOf(gatt);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY
						| BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
		ch.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(ch);
		sg.addDiscoverableService(service);
		sg.allowCharacteristicNotification(ch);
		link = new Link(gatt, sg.getGattCallback());
		sg.setGattCallback(link);
		main.post(() -> {
			if (inRange && !silent && !sg.isClosed())
				sg.notifyConnection(address);
		});
	}

	/** The device side of one gatt connection; it passes every event on to the app's callback. */
	private class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final BluetoothGattCallback app;
		volatile boolean connected, notifying;
		private final ByteArrayOutputStream in = new ByteArrayOutputStream();

		Link(BluetoothGatt gatt, BluetoothGattCallback app) {
			this.gatt = gatt;
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED && (silent || !inRange || connected))
				return; // nobody there to answer, or already connected (a real stack reports a link once)
			connected = newState == BluetoothProfile.STATE_CONNECTED;
			notifying &= connected;
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			if (CCCD.equals(d.getUuid()))
				notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			byte[] chunk = c.getValue();
			app.onCharacteristicWrite(g, c, status);
			if (connected && chunk != null)
				receive(chunk);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			app.onCharacteristicChanged(g, c);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicRead(g, c, status);
		}

		@Override
		public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
			app.onMtuChanged(g, mtu, status);
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt g, int status) {
			app.onReliableWriteCompleted(g, status);
		}

		/** Collects written chunks; a frame is complete at 65 + body length + CRLF (a bare CRLF is dropped). */
		private synchronized void receive(byte[] chunk) {
			in.write(chunk, 0, chunk.length);
			byte[] b = in.toByteArray();
			int at = 0;
			while (true) {
				if (b.length - at >= 2 && b[at] == 0x0D && b[at + 1] == 0x0A) {
					at += 2;
					continue;
				}
				if (b.length - at < 65)
					break;
				int end = at + 65 + u2(b, at + 63);
				if (b.length < end + 2)
					break;
				final byte[] frame = Arrays.copyOfRange(b, at, end);
				at = end + 2;
				main.post(() -> handle(frame));
			}
			in.reset();
			in.write(b, at, b.length - at);
		}

		/** Sends one frame (+CRLF) as notifications of at most 20 bytes; no piece but the last ends in CRLF. */
		void notify(byte[] frame) {
			byte[] data = cat(frame, CRLF);
			for (int i = 0; i < data.length;) {
				int n = Math.min(20, data.length - i);
				if (i + n < data.length && data[i + n - 2] == 0x0D && data[i + n - 1] == 0x0A)
					n--;
				BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(CHARACTERISTIC,
						BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
				c.setValue(Arrays.copyOfRange(data, i, i + n));
				if (!loseLastPiece || i + n < data.length)
					app.onCharacteristicChanged(gatt, c);
				i += n;
			}
		}
	}

	private void send(byte[] frame) {
		Link l = link;
		if (l != null && l.connected && l.notifying && inRange && !silent)
			l.notify(frame);
	}

	private void push(String messageId, byte[] body) {
		String uuid = UUID.randomUUID().toString().replace("-", "");
		send(cat("NCCS".getBytes(), text(aliasId, 8), uuid.getBytes(),
				ByteBuffer.allocate(8).putLong(now()).array(), messageId.getBytes(), new byte[6], u2(body.length), body));
	}

	// ---- the device's own work: one request in, one reply out ----

	private void handle(byte[] frame) {
		String id = new String(frame, 52, 5, StandardCharsets.US_ASCII);
		received.add(id);
		if (silent || !inRange)
			return;
		byte[] body = Arrays.copyOfRange(frame, 65, frame.length);
		byte[] reply = null;
		try {
			if (new String(frame, 4, 8, StandardCharsets.US_ASCII).equals(aliasId))
				reply = answer(id, body);
		} catch (RuntimeException e) {
			reply = null; // a body it cannot read
		}
		byte[] out = reply == null ? new byte[0] : reply;
		// senderPut of a reply: the device clock as the number yyyyMMddHHmmss (the app shows it as the DTU's time)
		long clockNow = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now())));
		send(cat(Arrays.copyOfRange(frame, 0, 44), ByteBuffer.allocate(8).putLong(clockNow).array(), id.getBytes(),
				new byte[] { (byte) (reply == null ? 'R' : 'A') }, "0000".getBytes(), new byte[6], u2(out.length), out));
		if (id.equals("S0023") && image != null && image.size() >= imageLength) {
			byte[] img = image.toByteArray();
			image = null;
			boolean ok = img.length == imageLength && crc16(img) == imageCrc;
			if (ok)
				firmwareVer = upgradeVer;
			main.post(() -> pushUpgradeResult(ok));
		}
	}

	/** The reply body, or null to refuse ('R'). b starts with the dtu id (8). */
	private byte[] answer(String id, byte[] b) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		switch (id) {
		case "S0001": // date yyyyMMdd + time HHmmss (no dtu id)
			try {
				long set = new SimpleDateFormat("yyyyMMddHHmmss").parse(new String(b, 0, 14, StandardCharsets.US_ASCII)).getTime();
				clockOffset = set - System.currentTimeMillis();
				clockSet = true;
			} catch (java.text.ParseException e) {
				return null;
			}
			return o.toByteArray();
		case "S0002": // pairing mode on: dtu + model + group
		case "S0019": // pairing mode off
		case "S0016": { // lights of the group
			Group g = groupAt(b, 9);
			if (g == null)
				return null;
			pairingGroup = id.equals("S0002") ? g : id.equals("S0019") ? null : pairingGroup;
			if (id.equals("S0016")) {
				write(o, text(aliasId, 8), new byte[] { b[8] }, text(g.id, 8), new byte[] { (byte) g.lights.size() });
				for (Rtu r : g.lights)
					write(o, text(r.id, 8), text(r.name, 5));
			}
			return o.toByteArray();
		}
		case "S0007":
			return u2(groups.size());
		case "S0006":
			for (Rtu r : allRtus())
				write(o, text(r.id, 8), text(r.name, 5), new byte[] { (byte) r.type });
			return o.toByteArray();
		case "S0022":
			return cat(text(aliasId, 8), text(firmwareVer, 10));
		case "S0008":
			for (Group g : groups)
				write(o, text(g.id, 8), text(g.name, 5), new byte[] { (byte) g.power });
			return o.toByteArray();
		case "S0009": {
			Group g = groupAt(b, 8);
			return g == null ? null : u2(g.lights.size());
		}
		case "S0017": {
			Group g = new Group(newId("G"), String.format("Grp%02d", groups.size() + 1));
			groups.add(g);
			return cat(text(g.id, 8), text(g.name, 5));
		}
		case "S0018": {
			Group g = groupAt(b, 8);
			return g != null && groups.remove(g) ? o.toByteArray() : null;
		}
		case "S0010": {
			Group g = groupAt(b, 8);
			if (g == null)
				return null;
			for (Rtu r : g.lights)
				write(o, text(r.id, 8), text(r.name, 5), new byte[] { (byte) r.status });
			return o.toByteArray();
		}
		case "S0003": {
			Rtu r = rtuAt(b, 8);
			if (r == null)
				return null;
			write(o, text(aliasId, 8), text(r.id, 8), text(r.name, 5), new byte[] { (byte) r.type, (byte) r.status });
			if (r.type == 1)
				write(o, u2(r.model), new byte[] { (byte) r.power });
			else
				write(o, u2(r.ec), new byte[] { (byte) r.ph, (byte) r.ratios, (byte) r.temp });
			return o.toByteArray();
		}
		case "S0004": { // delete an RTU
			Rtu r = rtuAt(b, 8);
			if (r == null)
				return null;
			dosers.remove(r);
			for (Group g : groups)
				g.lights.remove(r);
			return o.toByteArray();
		}
		case "L0007": { // move a light: dtu + rtu + new group
			Rtu r = rtuAt(b, 8);
			Group to = r == null ? null : groupAt(b, 8 + r.id.length());
			if (to == null || r.type != 1)
				return null;
			for (Group g : groups)
				g.lights.remove(r);
			to.lights.add(r);
			return o.toByteArray();
		}
		case "L0008": { // group power
			Group g = groupAt(b, 8);
			if (g == null)
				return null;
			g.power = b[8 + g.id.length()] & 0xFF;
			return o.toByteArray();
		}
		case "L0006": { // dimming program: count + count x (start u2, end u2, power u1)
			Group g = groupAt(b, 8);
			if (g == null)
				return null;
			int at = 8 + g.id.length(), n = b[at++] & 0xFF;
			g.program.clear();
			for (int i = 0; i < n; i++, at += 5)
				g.program.add(new int[] { u2(b, at), u2(b, at + 2), b[at + 4] & 0xFF });
			return o.toByteArray();
		}
		case "L0009": {
			Group g = groupAt(b, 8);
			if (g == null)
				return null;
			o.write(g.program.size());
			for (int[] p : g.program)
				write(o, u2(p[0]), u2(p[1]), new byte[] { (byte) p[2] });
			return o.toByteArray();
		}
		case "T0001":
			return cat(text(aliasId, 8), new byte[] { (byte) temp });
		case "T0003":
			for (int v : tempSet)
				o.write(v);
			return o.toByteArray();
		case "T0000":
			for (int i = 0; i < 5; i++)
				tempSet[i] = b[8 + i] & 0xFF;
			return o.toByteArray();
		case "S0012":
			for (Rtu d : dosers)
				write(o, text(d.id, 8), text(d.name, 5));
			return o.toByteArray();
		case "D0000": {
			Rtu d = doserAt(b, 8);
			if (d == null)
				return null;
			write(o, text(aliasId, 8), text(d.id, 8), text(d.name, 5), new byte[] { (byte) d.status }, u2(d.ec),
					new byte[] { (byte) d.ph, (byte) d.ratios, (byte) d.temp });
			return o.toByteArray();
		}
		case "D0021": {
			Rtu d = new Rtu(newId("D"), String.format("Dos%02d", dosers.size() + 1), 2);
			dosers.add(d);
			return cat(text(d.id, 8), text(d.name, 5));
		}
		case "D0001":
		case "D0002":
		case "D0003":
		case "D0004": {
			Rtu d = doserAt(b, 8);
			if (d == null)
				return null;
			if (id.equals("D0001") || id.equals("D0002"))
				d.status = id.equals("D0001") ? 0xC1 : 0xC2;
			else if (id.equals("D0003"))
				d.ecTarget = u2(b, 8 + d.id.length());
			else
				d.phTarget = u2(b, 8 + d.id.length());
			return o.toByteArray();
		}
		case "S0020":
			write(o, text(aliasId, 8), text(ssid, 32), text(password, 64), new byte[] { (byte) dhcp }, text(netIp, 48),
					text(netDns, 32), new byte[] { (byte) connectNet, (byte) connectServer });
			return o.toByteArray();
		case "S0013": // ssid 32, password 64, dhcp 1, ip 48, dns 32
			ssid = strip(b, 8, 32);
			password = strip(b, 40, 64);
			dhcp = b[104];
			netIp = strip(b, 105, 48);
			netDns = strip(b, 153, 32);
			connectNet = ssid.isEmpty() ? 0 : 1;
			return new byte[] { 'S' };
		case "S0014": // firmware length u4 + CRC16 u2
			imageLength = ByteBuffer.wrap(b, 8, 4).getInt();
			imageCrc = u2(b, 12);
			image = new ByteArrayOutputStream();
			return o.toByteArray();
		case "S0023": { // pack no u1, pack length u2, CRC16 u2, data
			int len = u2(b, 9);
			if (image == null || b.length < 13 + len || crc16(Arrays.copyOfRange(b, 13, 13 + len)) != u2(b, 11))
				return null;
			image.write(b, 13, len);
			return o.toByteArray();
		}
		case "S0015": { // a doser added by hand: dtu + rtu (8) + name
			if (b.length < 17 || rtuAt(b, 8) != null)
				return null;
			dosers.add(new Rtu(new String(b, 8, 8, StandardCharsets.US_ASCII),
					new String(b, 16, Math.min(5, b.length - 16), StandardCharsets.US_ASCII), 2));
			return o.toByteArray();
		}
		default:
			return null; // ids it does not know
		}
	}

	private List<Rtu> allRtus() {
		List<Rtu> all = new ArrayList<Rtu>();
		for (Group g : groups)
			all.addAll(g.lights);
		all.addAll(dosers);
		return all;
	}

	private Group groupAt(byte[] b, int at) {
		for (Group g : groups)
			if (idAt(b, at, g.id))
				return g;
		return null;
	}

	private Rtu rtuAt(byte[] b, int at) {
		for (Rtu r : allRtus())
			if (idAt(b, at, r.id))
				return r;
		return null;
	}

	private Rtu doserAt(byte[] b, int at) {
		Rtu r = rtuAt(b, at);
		return r != null && r.type == 2 ? r : null;
	}

	private static boolean idAt(byte[] b, int at, String id) {
		byte[] x = id.getBytes(StandardCharsets.US_ASCII);
		return b.length >= at + x.length && Arrays.equals(Arrays.copyOfRange(b, at, at + x.length), x);
	}

	/** Ids as the seed's: kind, the alias id's last 3 digits, a 4-digit number (G0010001). */
	private String newId(String kind) {
		return String.format("%s%s%04d", kind, aliasId.substring(aliasId.length() - 3), nextId++);
	}

	private long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	// ---- bytes ----

	/** ASCII, cut or padded with 0x00 to the width. */
	private static byte[] text(String s, int width) {
		return Arrays.copyOf(s.getBytes(StandardCharsets.US_ASCII), width);
	}

	private static String strip(byte[] b, int at, int width) {
		int end = at;
		while (end < at + width && b[end] != 0 && b[end] != (byte) 0xFF)
			end++;
		return new String(b, at, end - at, StandardCharsets.US_ASCII);
	}

	private static byte[] u2(int v) {
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	private static int u2(byte[] b, int at) {
		return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
	}

	private static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		write(o, parts);
		return o.toByteArray();
	}

	private static void write(ByteArrayOutputStream o, byte[]... parts) {
		for (byte[] p : parts)
			o.write(p, 0, p.length);
	}

	/** CRC16/Modbus: init 0xFFFF, reflected polynomial 0xA001. */
	static int crc16(byte[] data) {
		int crc = 0xFFFF;
		for (byte x : data) {
			crc ^= x & 0xFF;
			for (int i = 0; i < 8; i++)
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
		}
		return crc;
	}
}
