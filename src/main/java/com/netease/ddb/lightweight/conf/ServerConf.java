/*
 * Holds one server's host, port and weight, with equality and hashing over all three fields.
 */
package com.netease.ddb.lightweight.conf;

public class ServerConf {
    private String host;
    private int port;
    private double weight;

    public ServerConf(String host, int port, double weight) {
        this.host = host;
        this.port = port;
        this.weight = weight;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * The only mutable field. Because equals and hashCode include weight, changing it changes both
     * results.
     */
    public void setWeight(double weight) {
        this.weight = weight;
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((host == null) ? 0 : host.hashCode());
        result = PRIME * result + port;
        // Folds the 64-bit pattern into an int by xoring its halves. A weight of 1.0 is
        // 0x3FF0000000000000, which folds to 0x3FF00000.
        long temp = Double.doubleToLongBits(weight);
        result = PRIME * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ServerConf other = (ServerConf) obj;
        if (host == null) {
            if (other.host != null)
                return false;
        } else if (!host.equals(other.host))
            return false;
        if (port != other.port)
            return false;
        // Comparing bit patterns makes NaN equal to NaN but 0.0 unequal to -0.0, which keeps
        // equals consistent with hashCode.
        if (Double.doubleToLongBits(weight) != Double.doubleToLongBits(other.weight))
            return false;
        return true;
    }
}
