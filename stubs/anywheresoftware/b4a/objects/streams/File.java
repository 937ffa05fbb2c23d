// Stand-in for the B4A runtime's File object: the app's folders, assets, picked content URIs, streams,
// text and maps (a map is kept as properties text, in its order).
package anywheresoftware.b4a.objects.streams;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

public class File {
    /** The folder name under which a picked document's content URI is the file name. */
    public static final String ContentDir = "ContentDir";
    private static final String AssetsDir = "AssetsDir";

    public static String getDirInternal() {
        return BA.applicationContext.getFilesDir().toString();
    }

    public static String getDirInternalCache() {
        return BA.applicationContext.getCacheDir().toString();
    }

    public static String getDirAssets() {
        return AssetsDir;
    }

    public static boolean Exists(String dir, String fileName) {
        // Only the file system is checked here, so a file under DirAssets is not found, while the
        // B4A runtime's File.Exists also finds assets.
        return new java.io.File(dir, fileName).exists();
    }

    public static boolean Delete(String dir, String fileName) {
        return new java.io.File(dir, fileName).delete();
    }

    public static List ListFiles(String dir) {
        List l = new List();
        l.Initialize();
        String[] names = new java.io.File(dir).list();
        for (String n : names == null ? new String[0] : names)
            l.Add(n);
        return l;
    }

    public static InputStreamWrapper OpenInput(String dir, String fileName) throws Exception {
        InputStream in;
        if (dir.equals(AssetsDir))
            in = BA.applicationContext.getAssets().open(fileName);
        else if (dir.equals(ContentDir))
            in = BA.applicationContext.getContentResolver().openInputStream(Uri.parse(fileName));
        else
            in = new java.io.FileInputStream(new java.io.File(dir, fileName));
        return AbsObjectWrapper.ConvertToWrapper(new InputStreamWrapper(), in);
    }

    public static OutputStreamWrapper OpenOutput(String dir, String fileName, boolean append) throws Exception {
        return AbsObjectWrapper.ConvertToWrapper(new OutputStreamWrapper(),
                new FileOutputStream(new java.io.File(dir, fileName), append));
    }

    public static byte[] ReadBytes(String dir, String fileName) throws Exception {
        try (InputStream in = OpenInput(dir, fileName).getObject()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Copy2(in, out);
            return out.toByteArray();
        }
    }

    /**
     * Neither stream is closed here, while the B4A runtime's File.Copy2 closes the input stream
     * when it is done.
     */
    public static void Copy2(InputStream in, OutputStream out) throws Exception {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
    }

    public static String ReadString(String dir, String fileName) throws Exception {
        return new String(ReadBytes(dir, fileName), StandardCharsets.UTF_8);
    }

    public static void WriteString(String dir, String fileName, String text) throws Exception {
        try (OutputStream out = OpenOutput(dir, fileName, false).getObject()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void WriteMap(String dir, String fileName, Map map) throws Exception {
        try (Writer w = new OutputStreamWriter(OpenOutput(dir, fileName, false).getObject(), StandardCharsets.UTF_8)) {
            for (int i = 0; i < map.getSize(); i++) {
                Properties p = new Properties();
                p.setProperty(String.valueOf(map.GetKeyAt(i)), String.valueOf(map.GetValueAt(i)));
                StringWriter line = new StringWriter();
                p.store(line, null);
                // drop the date comment that store writes first
                w.write(line.toString().replaceFirst("^#.*\\R", ""));
            }
        }
    }

    public static Map ReadMap(String dir, String fileName) throws Exception {
        final Map map = new Map();
        map.Initialize();
        Properties p = new Properties() {
            @Override
            public synchronized Object put(Object key, Object value) {
                return map.Put(key, value);
            }
        };
        try (InputStream in = OpenInput(dir, fileName).getObject()) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
        public void InitializeFromBytesArray(byte[] buffer, int start, int length) {
            setObject(new ByteArrayInputStream(buffer, start, length));
        }

        public void Close() throws Exception {
            getObject().close();
        }
    }

    public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
        public void Flush() throws Exception {
            getObject().flush();
        }

        public void Close() throws Exception {
            getObject().close();
        }
    }

    public static class TextWriterWrapper extends AbsObjectWrapper<Writer> {
        public void Initialize(OutputStream out) {
            setObject(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        }

        public void WriteLine(String text) throws Exception {
            getObject().write(text + "\n");
        }

        public void Flush() throws Exception {
            getObject().flush();
        }

        public void Close() throws Exception {
            getObject().close();
        }
    }

    public static class TextReaderWrapper extends AbsObjectWrapper<BufferedReader> {
        public void Initialize(InputStream in) {
            setObject(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        }

        /**
         * The reader stays open after this call, while the B4A runtime's ReadList closes it when
         * done.
         */
        public List ReadList() throws Exception {
            List l = new List();
            l.Initialize();
            for (String line; (line = getObject().readLine()) != null; )
                l.Add(line);
            return l;
        }

        public void Close() throws Exception {
            getObject().close();
        }
    }
}
