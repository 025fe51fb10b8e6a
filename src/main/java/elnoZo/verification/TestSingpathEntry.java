/*
 * Reads every .class, .seq and .ver file in the working directory into three text buffers and
 * passes them to SingpathEntry.verify. It then prints the solved flag, the run and verification
 * output, and the thread counts from the first result.
 */
package elnoZo.verification;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import elnoZo.readers.SingpathEntry;
import elnoZo.util.FileTypeFilter;

/**
 * test class for preforming verification via SingpathEntry.
 */
public class TestSingpathEntry {
	private static final String lineSep = System.getProperty("line.separator");


	public static void main(String[] args) throws Exception {		
		
		String dirName  = ".";
		File dir = new File(dirName);
		// Files of one kind are appended one after another into one buffer, in the order listFiles
		// returns them, which File does not guarantee.
		File[] classFiles = dir.listFiles(new FileTypeFilter(".class"));
		File[] seqFiles = dir.listFiles(new FileTypeFilter(".seq"));
		File[] verification = dir.listFiles(new FileTypeFilter(".ver"));

		StringBuffer given = new StringBuffer();
		StringBuffer test = new StringBuffer();
		StringBuffer solution = new StringBuffer();
		
		System.out.println("Files: " + classFiles.length);

		for(File f : classFiles) {
			readFile(f,given);
		}

		for(File f : seqFiles) {
			readFile(f,solution);
		}

		for(File f : verification) {
			readFile(f,test);
		}

		// The .seq text goes first as the solution, the .class text second and the .ver text last.
		HashMap<String,Object> map = SingpathEntry.verify(solution.toString(),given.toString(),test.toString());

		
		System.out.println("solved: " + map.get("solved"));
		System.out.println("run: " + map.get("run output"));
		System.out.println("verification: " + map.get("verification output"));

		@SuppressWarnings("unchecked")
		List<HashMap<String,Object>> results  = (List<HashMap<String, Object>>) map.get("results");
		// Only the first result map is read, so the list needs at least one entry.
		HashMap<String,Object> resultMap = results.get(0);
		System.out.println("threads allowed: " + resultMap.get("threads allowed"));
		System.out.println("threads used: " + resultMap.get("threads used"));



	}

	/**
	 * Appends the file line by line with the platform separator after each line, so the text
	 * always ends with one.
	 */
	private static void readFile(File f, StringBuffer contents) throws IOException {
		FileReader inFile = new FileReader(f);
		try (BufferedReader in = new BufferedReader(inFile)) {
			String line;
			while((line = in.readLine()) != null) {
				contents.append(line);
				contents.append(lineSep);
			}
		}
	}
}
