/*
 * Abstract participant known by a device id and linked to a PersonInfo, with a connection flag and
 * an animator flag. The animator flag is computed once in the constructor from the person's name,
 * so a later setPersonInfo does not change it. Subclasses define how an id is matched and how
 * extra data is carried over from an older Client.
 */
package com.teltano.communication.model;

import com.teltano.person.model.PersonInfo;

public abstract class Client {
    protected String deviceId;
    protected boolean isConnected;
    protected PersonInfo personInfo;
    protected boolean isAnimator;

    public Client(String deviceId, PersonInfo personInfo) {
        this.deviceId = deviceId;
        this.personInfo = personInfo;

        // personInfo and its person must be non-null, or construction throws NullPointerException.
        // A name such as "Conductor" or "ANIMATEUR" sets isAnimator to true, since the comparison
        // ignores case.
        String personName = personInfo.getPerson().getName();
        this.isAnimator = (personName.equalsIgnoreCase("animateur") || personName.equalsIgnoreCase("conductor"));
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPersonInfo(PersonInfo personInfo) {
        this.personInfo = personInfo;
    }

    public PersonInfo getPersonInfo() {
        return personInfo;
    }

    public String getName() {
        return personInfo.getPerson().getName();
    }

    /**
     * Exact, case-sensitive comparison, unlike the animator test.
     */
    public boolean isName(String name) {
        return personInfo.getPerson().getName().equals(name);
    }

    public boolean isSameName(Client client) {
        return personInfo.getPerson().getName().equals(client.personInfo.getPerson().getName());
    }

    public boolean isDeviceId(String deviceId) {
        return this.deviceId.equals(deviceId);
    }

    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isAnimator() {
        return isAnimator;
    }

    @Override
    public String toString() {
        return "Client: " + deviceId + ", " + personInfo + ", isConnected: " + isConnected + ", isAnimator: " + isAnimator;
    }

    public abstract boolean is(String deviceId);
    public abstract void resetExtraData(Client oldClient);
}
