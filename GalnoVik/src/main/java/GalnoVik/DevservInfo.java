package GalnoVik;

/**
 * What DevservStatus has read of one devserv's multicast description: its name, description,
 * media address and last command, and each device with its degrees of freedom (DOFs).
 */
public class DevservInfo {
    long lastTimestamp;
    int numDevices;
    Device devices[] = new Device[0];
    private String serverName, description, mediaInfo, mediaHost, lastCmdHost;

    // makes num empty device entries
    public void setDeviceNumber(int num) {
	numDevices = num;
	devices = new Device[num];
	for (int i = 0; i < num; i++)
	    devices[i] = new Device();
    }

    public void setServerName(String name) { serverName = name; }
    public String getServerName() { return serverName; }
    public void setDescription(String desc) { description = desc; }
    public String getDescription() { return description; }
    // media address as address/port/ttl
    public void setMediaInfo(String info) { mediaInfo = info; }
    public String getMediaInfo() { return mediaInfo; }
    public void setMediaHost(String host) { mediaHost = host; }
    public String getMediaHost() { return mediaHost; }
    public void setLastCmdHost(String host) { lastCmdHost = host; }
    public String getLastCmdHost() { return lastCmdHost; }

    /** One device line: type, unit number, unit description and its DOFs. */
    public static class Device {
	DOF DOFs[] = new DOF[0];
	private String type, unitDescription;
	private int unitNumber;

	// makes num empty DOF entries
	public void setNumbDOFs(int num) {
	    DOFs = new DOF[num];
	    for (int i = 0; i < num; i++)
		DOFs[i] = new DOF();
	}

	public void setType(String t) { type = t; }
	public void setUnitNumber(int n) { unitNumber = n; }
	public void setUnitDescription(String desc) { unitDescription = desc; }

	public void print() {
	    System.out.println("Device " + type + " unit " + unitNumber + " \"" + unitDescription
			       + "\" with " + DOFs.length + " DOFs");
	}
    }

    /** One DOF: its name (pan, tilt, zoom, pnp), a feature for pnp, and its values. */
    public static class DOF {
	private String name, feature;
	private double values[] = new double[0];
	private int numValues;

	public void setName(String n) { name = n; }
	public String getName() { return name; }
	public void setFeature(String f) { feature = f; }

	public void setValue(int index, double value) {
	    if (index >= values.length) {
		double temp[] = new double[index + 1];
		System.arraycopy(values, 0, temp, 0, values.length);
		values = temp;
	    }
	    values[index] = value;
	}

	public double getValue(int index) { return values[index]; }
	public void setNumbValues(int num) { numValues = num; }

	public void printDof() {
	    String temp = "DOF " + name + (feature == null ? "" : " " + feature);
	    for (int i = 0; i < numValues; i++)
		temp += " " + values[i];
	    System.out.println(temp);
	}
    }
}
