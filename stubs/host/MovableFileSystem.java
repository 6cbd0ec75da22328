/*
 * Registers MicroEmulator's JSR-75 file system and then registers the file scheme again, so that
 * each opened FileConnection is wrapped in a proxy; on the proxy, setFileConnection reopens the
 * directory URL with the name appended, or the parent for "..", and every other call goes to the
 * current connection.
 */
package host;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.cldc.file.FileSystem;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * Stand-in for the host, not part of ValleDor: MicroEmulator's own JSR-75 file system, loaded with
 * --impl host.MovableFileSystem, whose file connections also move with setFileConnection (the
 * host's own connection ignores that call). Every other call goes to the host's own connection.
 */
public class MovableFileSystem implements ImplementationInitialization {
    private final FileSystem fileSystem = new FileSystem();

    public void registerImplementation(Map parameters) {
        fileSystem.registerImplementation(parameters);
        final ConnectorDelegate files = ImplFactory.getCGFImplementation("file:///");
        ImplFactory.registerGCF("file", new ConnectorAdapter() {
            public Connection open(String url, int mode, boolean timeouts) throws IOException {
                return movable(files, files.open(url, mode, timeouts), mode, timeouts);
            }
        });
    }

    public void notifyMIDletStart() {
        fileSystem.notifyMIDletStart();
    }

    public void notifyMIDletDestroyed() {
        fileSystem.notifyMIDletDestroyed();
    }

    static Connection movable(final ConnectorDelegate files, final Connection opened, final int mode, final boolean timeouts) {
        if (!(opened instanceof FileConnection)) return opened;
        return (Connection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(), new Class[] {FileConnection.class}, new InvocationHandler() {
            private FileConnection target = (FileConnection) opened;

            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("setFileConnection")) {
                    // JSR-75: only a directory moves, to an entry of it that exists, or to its parent.
                    String name = (String) args[0];
                    String url = target.getURL();
                    if (!target.isDirectory()) throw new IOException("not a directory: " + url);
                    url = name.equals("..") ? url.substring(0, url.lastIndexOf('/', url.length() - 2) + 1) : url + name;
                    FileConnection moved = (FileConnection) files.open(url, mode, timeouts);
                    if (!moved.exists()) {
                        moved.close();
                        throw new IOException("no such file or directory: " + url);
                    }
                    target.close();
                    target = moved;
                    return null;
                }
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }
}
