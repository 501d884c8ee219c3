/*
 * Local test servers for trying the program: hands on to Apache FtpServer (FTP, explicit FTPS)
 * and Apache MINA SSHD (SFTP) on 127.0.0.1. Not part of the program.
 *
 * From JUnit: int p = LocalServers.startFtp(0, "test", "test", dir); ... LocalServers.stopAll();
 * From a shell: java -cp <test classpath> stubs.LocalServers user=test passwd=test home=/tmp/ftphome
 *   ftpport=2121 ftpsport=2990 sftpport=2222 keystore=target/ftps.p12 hostkey=target/sftp-hostkey.ser
 *
 * FTPS: the key pair is made with keytool (SAN dns:localhost,ip:127.0.0.1) if the keystore is
 * missing. A client JVM trusts it with -Djavax.net.ssl.trustStore=<keystore>
 * -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
 * Names: FtpServer reads commands as UTF-8 while the program sends GBK, so non-ASCII file
 * names need the program's path_translate=enable (or use ASCII names only).
 * SFTP: password and keyboard-interactive login; compression zlib@openssh.com, zlib, none.
 */
package stubs;

import java.io.File;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.compression.BuiltinCompressions;
import org.apache.sshd.common.compression.Compression;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.keyboard.DefaultKeyboardInteractiveAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public final class LocalServers {
    public static final String KEYSTORE_PASSWORD = "changeit";
    /** Default FTPS keystore (also the client's truststore) and SFTP host key, under ./target. */
    public static final File DEFAULT_KEYSTORE = new File("target/ftps.p12").getAbsoluteFile();
    public static final File DEFAULT_HOSTKEY = new File("target/sftp-hostkey.ser").getAbsoluteFile();

    /** Running servers by actual port: FtpServer or SshServer. */
    private static final Map<Integer, Object> SERVERS = new LinkedHashMap<>();

    private LocalServers() {
    }

    /** Plain FTP on 127.0.0.1; port 0 = any free port. Returns the actual port. */
    public static int startFtp(int port, String user, String password, File home) throws Exception {
        return startFtpServer(port, user, password, home, null);
    }

    /** Explicit FTPS with the given PKCS12 keystore (password changeit), made if missing. */
    public static int startFtps(int port, String user, String password, File home, File keystore)
            throws Exception {
        return startFtpServer(port, user, password, home, ensureKeystore(keystore));
    }

    /** SFTP on 127.0.0.1 rooted at home, with the given host key file. Returns the actual port. */
    public static int startSftp(int port, String user, String password, File home, File hostKey)
            throws Exception {
        home.mkdirs();
        hostKey.getAbsoluteFile().getParentFile().mkdirs();
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(port);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(hostKey.toPath()));
        sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        // keyboard-interactive (JSch tries it before "password") answered through the check above
        sshd.setKeyboardInteractiveAuthenticator(DefaultKeyboardInteractiveAuthenticator.INSTANCE);
        sshd.setCompressionFactories(List.<NamedFactory<Compression>>of(
                BuiltinCompressions.delayedZlib, BuiltinCompressions.zlib, BuiltinCompressions.none));
        sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(home.getAbsoluteFile().toPath()));
        sshd.start();
        return register(sshd.getPort(), sshd);
    }

    /** Stops the server on that port (as returned by a start method). */
    public static synchronized void stop(int port) throws Exception {
        Object s = SERVERS.remove(port);
        if (s instanceof FtpServer) {
            ((FtpServer) s).stop();
        } else if (s instanceof SshServer) {
            ((SshServer) s).stop(true);
        }
    }

    public static synchronized void stopAll() throws Exception {
        for (Integer port : SERVERS.keySet().toArray(new Integer[0])) {
            stop(port);
        }
    }

    /** Makes a PKCS12 key pair for localhost / 127.0.0.1 with the JDK's keytool unless it exists. */
    public static File ensureKeystore(File keystore) throws Exception {
        File ks = keystore.getAbsoluteFile();
        if (ks.isFile()) {
            return ks;
        }
        ks.getParentFile().mkdirs();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "ftps", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", KEYSTORE_PASSWORD,
                "-validity", "3650").inheritIO().start();
        if (p.waitFor() != 0 || !ks.isFile()) {
            throw new IllegalStateException("keytool failed to make " + ks);
        }
        return ks;
    }

    private static int startFtpServer(int port, String user, String password, File home, File keystore)
            throws Exception {
        home.mkdirs();
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        BaseUser u = new BaseUser();
        u.setName(user);
        u.setPassword(password);
        u.setHomeDirectory(home.getAbsolutePath());
        u.setAuthorities(List.<Authority>of(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(users.createUserManager());
        factory.getUserManager().save(u);
        ConnectionConfigFactory conn = new ConnectionConfigFactory();
        conn.setMaxLogins(100); // the program keeps a pool of connections
        factory.setConnectionConfig(conn.createConnectionConfig());

        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassivePorts("0"); // any free port for each PASV: no clash between servers
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        if (keystore != null) {
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keystore);
            ssl.setKeystoreType("PKCS12");
            ssl.setKeystorePassword(KEYSTORE_PASSWORD);
            ssl.setKeyPassword(KEYSTORE_PASSWORD);
            listener.setSslConfiguration(ssl.createSslConfiguration());
            listener.setImplicitSsl(false); // explicit: plain connect, then AUTH TLS
            data.setSslConfiguration(ssl.createSslConfiguration());
        }
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        FtpServer server = factory.createServer();
        server.start();
        return register(((DefaultFtpServer) server).getListener("default").getPort(), server);
    }

    private static synchronized int register(int port, Object server) {
        SERVERS.put(port, server);
        return port;
    }

    /** name=value args: user passwd home ftpport ftpsport sftpport keystore hostkey (port -1 = off). */
    public static void main(String[] args) throws Exception {
        Map<String, String> a = new LinkedHashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            a.put(eq < 0 ? arg : arg.substring(0, eq), eq < 0 ? "" : arg.substring(eq + 1));
        }
        String user = a.getOrDefault("user", "test");
        String pw = a.getOrDefault("passwd", "test");
        File home = new File(a.getOrDefault("home", "target/ftphome")).getAbsoluteFile();
        File ks = new File(a.getOrDefault("keystore", DEFAULT_KEYSTORE.getPath())).getAbsoluteFile();
        File hk = new File(a.getOrDefault("hostkey", DEFAULT_HOSTKEY.getPath())).getAbsoluteFile();
        int ftp = Integer.parseInt(a.getOrDefault("ftpport", "2121"));
        int ftps = Integer.parseInt(a.getOrDefault("ftpsport", "2990"));
        int sftp = Integer.parseInt(a.getOrDefault("sftpport", "2222"));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                stopAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        String who = " user=" + user + " home=" + home;
        if (ftp >= 0) {
            System.out.println("FTP   127.0.0.1:" + startFtp(ftp, user, pw, home) + who);
        }
        if (ftps >= 0) {
            System.out.println("FTPS  127.0.0.1:" + startFtps(ftps, user, pw, home, ks) + who
                    + " (explicit) truststore=" + ks + " password=" + KEYSTORE_PASSWORD + " type=PKCS12");
        }
        if (sftp >= 0) {
            System.out.println("SFTP  127.0.0.1:" + startSftp(sftp, user, pw, home, hk) + who);
        }
        Thread.currentThread().join(); // until killed
    }
}
