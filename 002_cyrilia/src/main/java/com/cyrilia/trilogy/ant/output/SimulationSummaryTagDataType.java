/*
 * Ant data type that supplies summary tags as a map, taken from the first source that is set. A
 * classpath properties resource comes first, then every project property whose name starts with
 * the given prefix, and otherwise the single key and value pair.
 */
package com.cyrilia.trilogy.ant.output;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.tools.ant.types.DataType;

public class SimulationSummaryTagDataType extends DataType {

	private String key;
	private String value;
	private String prefix;
	private String resource;

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public Map<String, String> asMap() {
		if (resource != null) {
			Map<String, String> tags = new LinkedHashMap<>();
			// The leading "/" resolves the resource from the classpath root. A resource that is
			// missing or fails to load yields an empty map.
			try (InputStream inputStream = getClass().getResourceAsStream("/" + resource)) {
				if (inputStream != null) {
					Properties properties = new Properties();
					properties.load(inputStream);
					for (String key : properties.stringPropertyNames()) {
						tags.put(key, properties.getProperty(key));
					}
				}
			} catch (IOException ex) {
			}
			return tags;
		}
		if (prefix != null) {
			Map<String, String> tags = new LinkedHashMap<>();
			for (Map.Entry<String, Object> entry : getProject().getProperties().entrySet()) {
				// Matching keys keep their prefix: with prefix "tag.", the property "tag.site" is
				// stored as "tag.site".
				if (entry.getKey().startsWith(prefix)) {
					tags.put(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
			return tags;
		}
		// The key/value map cannot be modified, and it holds whatever key and value were set, even
		// null ones.
		return Collections.singletonMap(key, value);
	}
}
