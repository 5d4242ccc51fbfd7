package host;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Android's APK signature check hands a file's bytes to its digester through a memory-mapped DirectByteBuffer,
 * built by a constructor only Android's runtime has (the JVM refuses it). This shadow feeds the same bytes
 * through a plain buffer read from the file (register in robolectric.properties).
 */
@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ApkBytes {
    @RealObject
    private Object real;

    @Implementation
    protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object md, long offset, int size) throws IOException {
        FileDescriptor fd = ReflectionHelpers.getField(real, "mFd");
        long start = ReflectionHelpers.<Long>getField(real, "mFilePosition") + offset;
        FileChannel file = new FileInputStream(fd).getChannel(); // not closed: the fd stays its owner's
        ByteBuffer buf = ByteBuffer.allocate(size);
        while (buf.hasRemaining() && file.read(buf, start + buf.position()) > 0) ;
        ReflectionHelpers.callInstanceMethod(md, "consume", ClassParameter.from(ByteBuffer.class, buf.flip()));
    }
}
