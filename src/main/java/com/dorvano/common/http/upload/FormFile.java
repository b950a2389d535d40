/*
 * Holds a file's name, extension, content and length in memory and serializes them through
 * Externalizable, so the file can travel as one object over an object stream. The File constructor
 * reads everything at once, while the no-arg constructor serves deserialization, after which
 * readExternal fills the fields.
 */
package com.dorvano.common.http.upload;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class FormFile implements Externalizable {
	private String fileName;
	private byte[] bytes;
	private String suffix;
	/**
	 * Boxed so it can be written as an object; it stays null after the no-arg constructor until
	 * readExternal runs, and getSize unboxes it.
	 */
	private Long size;
	
	public FormFile(File file) throws IOException  {
		fileName = file.getName();
		bytes = readFile(file);
		if(file.exists()) {
			size = file.length();
		} else {
			size = 0L;
		}
		suffix = cutSuffix(fileName);
	}

	public FormFile() {
	}
	
	private byte[] readFile(File file) throws IOException {
		if(file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// Sizes the array from available() and fills it with a single read call.
				byte[] bytes = new byte[fis.available()];
				fis.read(bytes);
				return bytes;
			} finally {
				if(fis != null) {
					fis.close();
				}
			}
		} else {
			throw new FileNotFoundException(file.getPath());
		}
	}
	
	private String cutSuffix(String fileName) {
		// Keeps the text after the last dot: "photo.tar.gz" gives "gz"; "README" (s = -1) and
		// ".bashrc" (s = 0) both give an empty suffix.
		int s = fileName.lastIndexOf(".");
		String suffix = "";
		if(s > 0) {
			suffix = fileName.substring(s + 1);
		}
		return suffix;
	}
	
	public String getSuffix() {
		return suffix;
	}

	public String getFileName() {
		return fileName;
	}
	
	public byte[] getBytes() {
		return bytes;
	}

	public long getSize() {
		return size;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The fields are read back by position, so this order must match readExternal exactly.
		out.writeObject(bytes);
		out.writeObject(fileName);
		out.writeObject(suffix);
		out.writeObject(size);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		bytes = (byte[]) in.readObject();
		fileName = (String) in.readObject();
		suffix = (String) in.readObject();
		size = (Long) in.readObject();
	}
	
	/**
	 * Writes a file to an object file, reads it back, prints its name and suffix and writes its
	 * bytes to a third path.
	 */
	public static void main(String[] args) throws Exception {
		String file = args.length > 0 ? args[0] : "D:\\test.ob";
		FormFile ff = new FormFile(new File(args.length > 1 ? args[1] : "D:\\workspaces\\saigame\\WebRoot\\jsp\\img\\time.png"));
		ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(new File(file)));
		os.writeObject(ff);
		os.flush();
		os.close();
		System.out.println("success");
		
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(new File(file)));
		ff = (FormFile) ois.readObject();
		System.out.println(ff.getFileName());
		System.out.println(ff.getSuffix());
		FileOutputStream fos = new FileOutputStream(new File(args.length > 2 ? args[2] : "d:\\test2.png"));
		fos.write(ff.getBytes());
		fos.close();
		ois.close();
	}
}
