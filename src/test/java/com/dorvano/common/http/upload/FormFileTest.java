/*
 * Tests FormFile through its public methods. Each case writes a temporary file with the helper
 * below, wraps it in a FormFile, and checks name, suffix, size and bytes, in one case after Java
 * serialisation, plus the failure on a missing path and the copy written by main.
 */
package com.dorvano.common.http.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FormFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates the named file in the rule's folder, which JUnit clears after each test, and fills
	 * it with the given bytes.
	 */
	private File file(String name, byte[] bytes) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), bytes);
		return f;
	}

	@Test
	public void serialisesRoundTrip() throws Exception {
		// A zero and a negative byte make the round trip keep non-text values too.
		byte[] bytes = {1, 2, 3, 0, -1};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(out);
		os.writeObject(new FormFile(file("pic.png", bytes)));
		os.close();
		FormFile ff = (FormFile) new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
		assertEquals("pic.png", ff.getFileName());
		assertEquals("png", ff.getSuffix());
		assertEquals(5, ff.getSize());
		assertArrayEquals(bytes, ff.getBytes());
	}

	@Test(expected = FileNotFoundException.class)
	public void missingFileThrows() throws Exception {
		new FormFile(new File(tmp.getRoot(), "none.png"));
	}

	@Test
	public void suffixIsAfterLastDotNotLeading() throws Exception {
		assertEquals("gz", new FormFile(file("a.tar.gz", new byte[1])).getSuffix());
		assertEquals("", new FormFile(file("README", new byte[1])).getSuffix());
		// A name that only starts with a dot is expected to have no suffix, while a.tar.gz keeps
		// only what follows the last dot.
		assertEquals("", new FormFile(file(".hidden", new byte[1])).getSuffix());
	}

	@Test
	public void mainWritesCopy() throws Exception {
		File src = file("in.png", new byte[] {7, 8, 9});
		File copy = new File(tmp.getRoot(), "copy.png");
		// The test never reads t.ob back; it checks only that the copy matches the source byte for
		// byte.
		FormFile.main(new String[] {new File(tmp.getRoot(), "t.ob").getPath(), src.getPath(), copy.getPath()});
		assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(copy.toPath()));
	}
}
