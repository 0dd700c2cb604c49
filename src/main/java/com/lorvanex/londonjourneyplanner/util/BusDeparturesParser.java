package com.lorvanex.londonjourneyplanner.util;

import com.lorvanex.londonjourneyplanner.model.Bus;
import com.lorvanex.londonjourneyplanner.model.Buses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the bus departures feed returned by the web service.
 * 
 */
public class BusDeparturesParser implements XmlParser<Buses> {

	@Override
	/**
	 * Parses the feed returned by web service, creating a bus list.
	 * 
	 * @param in the stream of data returned
	 * @return List of buses departures.
	 */
	public Buses parse(InputStream in) throws XmlPullParserException, IOException {
		
		// The whole response is read into memory before parsing starts.
		List<String> feed = getStringFromInputStream(in);		
		Buses buses = new Buses();
		
		for (String line : feed) {
			// Drops the first character of each line, so an empty line throws
			// StringIndexOutOfBoundsException.
			line = line.substring(1, line.length());
			// All quotes are stripped, so a comma inside a quoted field still splits the field.
			line = line.replaceAll("\"", "");
			String tokens[] = line.split(",");
			
			// Lines that do not have exactly six fields are skipped, including any header line.
			if (tokens.length == 6) {
				Bus bus = new Bus();
				bus.stopName = tokens[1];
				bus.route = tokens[2];
				bus.destination = tokens[3];
				// Field 4 is epoch milliseconds, e.g. 1000 gives one second after the epoch; a
				// non-numeric value throws NumberFormatException.
				long milliseconds = Long.parseLong(tokens[4]);
				bus.dueTime = new Date(milliseconds);
				buses.add(bus);
			}		
		}
		
		return buses;
	}
	
	private static List<String> getStringFromInputStream(InputStream is) throws IOException {
		 
		BufferedReader br = null;
		List<String> lines = new ArrayList<String>();
		String line;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			// A read error fails the whole parse, so a cut feed is not taken for a complete list.
			e.printStackTrace();
			throw e;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return lines;
	}
	
}
