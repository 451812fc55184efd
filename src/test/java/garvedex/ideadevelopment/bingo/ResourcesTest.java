/*
 * Collects every R.type.name reference from the main Java sources with a regex. It then uses
 * reflection on the generated R class to check that each reference resolves to a resource whose
 * type and entry name match the reference.
 */
package garvedex.ideadevelopment.bingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyResourceTheCodeNamesResolvesToItsRJavaValue() throws Exception {
		TreeSet<String> named = new TreeSet<String>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// Path.endsWith compares whole name elements, so only files named exactly R.java are
			// skipped; the generated R would otherwise name every resource.
			for (Path file : files.filter(f -> f.toString().endsWith(".java") && !f.endsWith("R.java")).collect(Collectors.toList())) {
				// For example, R.string.notification_check_internet_connection yields the entry
				// string/notification_check_internet_connection; the TreeSet drops repeats.
				Matcher use = Pattern.compile("R\\.([a-z]+)\\.(\\w+)").matcher(new String(Files.readAllBytes(file), "UTF-8"));
				while (use.find()) {
					named.add(use.group(1) + "/" + use.group(2));
				}
			}
		}
		// The walk is relative to the working directory, so a small count would mean few sources
		// were found and the check would pass on too little.
		assertTrue(named.size() > 80);
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		for (String name : named) {
			String[] typeAndName = name.split("/");
			// R's inner classes are named like R$string and their fields are static, so getInt
			// takes null; a missing class or field throws and fails the test.
			int id = Class.forName(R.class.getName() + "$" + typeAndName[0]).getField(typeAndName[1]).getInt(null);
			assertEquals(name, resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id));
		}
	}
}
