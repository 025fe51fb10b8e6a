/*
 * Reads a PlantUML class diagram from a fixed local path into a fresh TestProgram through the
 * PlantUML reader, then runs the filled program.
 */
package elnoZo.verification;

import java.io.FileNotFoundException;
import java.io.FileReader;

import elnoZo.TestProgram;
import elnoZo.readers.PlantUML;

public class TestPlantUML {
public static void main(String[] args) throws FileNotFoundException {
	String inputFileName = "c:\\smu\\PhD\\UML\\plantTest\\class.txt";
	FileReader fr = new FileReader(inputFileName);
	TestProgram program = new TestProgram();
	PlantUML plantReader = new PlantUML(program);
	plantReader.parseDiagram(fr,PlantUML.ParseState.CLASS);
	program.main();
}
}
