/*
 * Data-source configuration (server list and tunable variables) read from and written to an XML
 * file through XStream. The aliases map the elements DSConf, Server and Variables to these
 * classes. load sets cfgFile after parsing and save leaves it out, so the path is tied to the
 * object rather than stored in the XML. equals and hashCode cover the path, the servers and the
 * variables, which lets a freshly loaded copy be compared with the running one.
 */
package com.netease.ddb.lightweight.conf;

import com.netease.util.FieldBySetReflectionProvider;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class DSConf {
    /**
     * Not serialized: save omits it and load fills it in from the path it read.
     */
    private String cfgFile;
    private Vector<ServerConf> servers;
    private Variables variables;

    public DSConf(String cfgFile) {
        this.servers = new Vector<ServerConf>();
        this.cfgFile = cfgFile;
    }

    public String getCfgFile() {
        return cfgFile;
    }

    public Variables getVariables() {
        return variables;
    }

    public void setVariables(Variables variables) {
        this.variables = variables;
    }

    public Vector<ServerConf> getServers() {
        return servers;
    }

    public void addServer(ServerConf server) {
        this.servers.add(server);
    }

    /**
     * Must stay consistent with equals; ReloadConfThread relies on equals to skip a reload when
     * nothing changed.
     */
    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((cfgFile == null) ? 0 : cfgFile.hashCode());
        result = PRIME * result + ((servers == null) ? 0 : servers.hashCode());
        result = PRIME * result
                + ((variables == null) ? 0 : variables.hashCode());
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
        // Because load sets cfgFile to the path it read, two loads of the same file differ only in
        // servers or variables.
        final DSConf other = (DSConf) obj;
        if (cfgFile == null) {
            if (other.cfgFile != null)
                return false;
        } else if (!cfgFile.equals(other.cfgFile))
            return false;
        if (servers == null) {
            if (other.servers != null)
                return false;
        } else if (!servers.equals(other.servers))
            return false;
        if (variables == null) {
            if (other.variables != null)
                return false;
        } else if (!variables.equals(other.variables))
            return false;
        return true;
    }

    /**
     * The same aliases as in save are required here, or the element names written by save would
     * not map back to these classes.
     */
    public static DSConf load(String cfgFile)
            throws FileNotFoundException {
        XStream xstream = new XStream(new FieldBySetReflectionProvider(), new DomDriver());
        xstream.alias("DSConf", DSConf.class);
        xstream.alias("Server", ServerConf.class);
        xstream.alias("Variables", Variables.class);
        FileInputStream input = new FileInputStream(cfgFile);
        try {
            DSConf dsConf = (DSConf) xstream.fromXML(input);
            // Restores the path dropped by save, so the returned object can be reloaded from the
            // same file later.
            dsConf.cfgFile = cfgFile; 
            return dsConf;
        } finally {
            // A failure to close is only printed; the parsed configuration is still returned.
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void save(String cfgFile) throws FileNotFoundException {
        XStream xstream = new XStream(new FieldBySetReflectionProvider(), new DomDriver());
        xstream.alias("DSConf", DSConf.class);
        xstream.alias("Server", ServerConf.class);
        xstream.alias("Variables", Variables.class);
        // Keeps the file path out of the XML, matching load, which takes the path from its
        // argument instead.
        xstream.omitField(DSConf.class, "cfgFile");
        FileOutputStream output = new FileOutputStream(cfgFile);
        try {
            xstream.toXML(this, output);
        } finally {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a sample file with default variables and two local servers on ports 9201 and 9202,
     * each with weight 1.0.
     */
    public static void main(String[] args) throws FileNotFoundException {
        DSConf dsConf = new DSConf("test.xml");
        dsConf.variables = new Variables();
        
        dsConf.addServer(new ServerConf("127.0.0.1", 9201, 1.0));
        dsConf.addServer(new ServerConf("127.0.0.1", 9202, 1.0));
        
        dsConf.save("test.xml");
    }
}
