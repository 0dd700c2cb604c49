/*
 * Stand-in for the three servers that the app calls and that can't be had here: the journey
 * planner (tfl.php), the bus countdown (instant_V1) and TrackerNet (LineStatus and
 * PredictionDetailed). One small HTTP server on 127.0.0.1 that the app reaches through the JVM's
 * http.proxyHost and http.proxyPort. Every answer is worked out from the request, the clock, the
 * data files in stubs/data and the app's own station lists in src/main/res/raw.
 *
 * Run: java stubs/server/standin/StandInServer.java [port]
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each accepted connection gets its own daemon-started thread, which reads only the request line
 * and headers, takes the host from the Host header or from an absolute proxy-style target, and
 * splits path and query; answer then picks a generator by host and path, and a null from it
 * becomes a 404. The method and any request body are ignored, so every request to a path is
 * answered alike. Vehicle times are not read from any live source but derived with secondsToNext
 * from a hash of the service and the clock. Every answer, the bus countdown's bracketed lines
 * included, is sent as text/xml and the connection is closed after it.
 */
public class StandInServer {

    static final String[] LINE_NAMES = {"Bakerloo", "Central", "Circle", "District", "DLR",
            "Hammersmith and City", "Jubilee", "Metropolitan", "Northern", "Overground",
            "Piccadilly", "Victoria", "Waterloo and City"};

    private final File dataDir;
    private final File rawDir;
    private final ServerSocket serverSocket;

    public StandInServer(File dataDir, File rawDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.rawDir = rawDir;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "stand-in server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("stubs/data"), new File("src/main/res/raw"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on 127.0.0.1:" + server.getPort()
                + "; start the JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(() -> handle(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String requestLine = in.readLine();
            String host = "";
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                if (header.toLowerCase(Locale.ROOT).startsWith("host:")) {
                    host = header.substring(5).trim();
                }
            }
            String target = requestLine == null ? "/" : requestLine.split(" ")[1];
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', 7);
                host = target.substring(7, slash < 0 ? target.length() : slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int question = target.indexOf('?');
            String path = question < 0 ? target : target.substring(0, question);
            Map<String, String> query = parseQuery(question < 0 ? "" : target.substring(question + 1));
            String body = answer(host.replaceFirst(":\\d+$", ""), path, query);
            byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                    + "\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    /** The answer for a host and path, or null for a 404. */
    String answer(String host, String path, Map<String, String> query) throws IOException {
        if (host.equals("journey-planner.example") && path.equals("/tfl.php")) {
            return new JourneyPlanner(this).answer(query);
        } else if (host.equals("countdown.api.tfl.gov.uk") && path.equals("/interfaces/ura/instant_V1")) {
            return busCountdown(query);
        } else if (host.equals("cloud.tfl.gov.uk") && path.equals("/TrackerNet/LineStatus")) {
            return lineStatus();
        } else if (host.equals("cloud.tfl.gov.uk") && path.startsWith("/TrackerNet/PredictionDetailed/")) {
            String[] parts = path.split("/");
            return parts.length == 5 ? stationPredictions(parts[3], parts[4]) : null;
        }
        return null;
    }

    /** The rows of a data file, split on '|', without comments and blank lines. */
    List<String[]> readData(String fileName) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(dataDir, fileName).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\\|"));
            }
        }
        return rows;
    }

    /** A tube line's stations, in line order, from the app's own raw resource. */
    List<String> stations(String lineName) throws IOException {
        String resource = lineName.toLowerCase(Locale.ROOT).replace(' ', '_');
        return Files.readAllLines(new File(rawDir, resource).toPath(), StandardCharsets.UTF_8);
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Distance in metres between two points. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Seconds from now until the next vehicle of a service that runs every headway seconds. */
    static long secondsToNext(String service, long nowSeconds, long headway) {
        // Each service keeps a fixed phase within its headway. For example, with headway 240, an
        // offset of 100 and nowSeconds 1000, floorMod(100 - 1000, 240) is floorMod(-900, 240) =
        // 60, so the next vehicle is due in 60 seconds. At nowSeconds 1060 the result is 0, and at
        // 1061 it becomes 239.
        long offset = Math.floorMod(service.hashCode(), headway);
        return Math.floorMod(offset - nowSeconds, headway);
    }

    private String busCountdown(Map<String, String> query) throws IOException {
        long now = System.currentTimeMillis();
        StringBuilder out = new StringBuilder("[4,\"1.0\"," + now + "]\n");
        for (String[] stop : readData("bus_stops.csv")) {
            double lat = Double.parseDouble(stop[1]);
            double lon = Double.parseDouble(stop[2]);
            boolean stopMatches;
            if (query.containsKey("StopPointName")) {
                stopMatches = stop[0].toLowerCase(Locale.ROOT).contains(query.get("StopPointName").toLowerCase(Locale.ROOT));
            } else if (query.containsKey("Circle")) {
                String[] circle = query.get("Circle").split(",");
                stopMatches = distance(lat, lon, Double.parseDouble(circle[0]), Double.parseDouble(circle[1]))
                        <= Double.parseDouble(circle[2]);
            } else {
                stopMatches = query.containsKey("LineName");
            }
            for (String route : stop[3].split(";")) {
                String[] service = route.split(":");
                if (!stopMatches || (query.containsKey("LineName") && !service[0].equalsIgnoreCase(query.get("LineName")))) {
                    continue;
                }
                long headway = Long.parseLong(service[2]) * 60;
                long first = secondsToNext(stop[0] + service[0], now / 1000, headway);
                for (int bus = 0; bus < 3; bus++) {
                    long due = now + (first + bus * headway) * 1000;
                    out.append(String.format(Locale.ROOT, "[1,\"%s\",\"%s\",\"%s\",%d,%d]%n",
                            stop[0], service[0], service[1], due, due + 120000));
                }
            }
        }
        return out.toString();
    }

    private String lineStatus() throws IOException {
        Map<String, String[]> statuses = new HashMap<String, String[]>();
        for (String[] row : readData("line_status.csv")) {
            statuses.put(row[0], row);
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ArrayOfLineStatus>\n");
        for (int id = 0; id < LINE_NAMES.length; id++) {
            String[] row = statuses.get(LINE_NAMES[id]);
            String status = row == null ? "Good Service" : row[1];
            String details = row == null || row.length < 3 ? "" : row[2];
            out.append(String.format("  <LineStatus ID=\"%d\" StatusDetails=\"%s\">%n    <Line ID=\"%d\" Name=\"%s\"/>%n"
                    + "    <Status ID=\"%s\" Description=\"%s\" IsActive=\"true\"/>%n  </LineStatus>%n",
                    id, xml(details), id, xml(LINE_NAMES[id]), row == null ? "GS" : "DS", xml(status)));
        }
        return out.append("</ArrayOfLineStatus>\n").toString();
    }

    private String stationPredictions(String lineCode, String stationCode) throws IOException {
        String station = null;
        for (String line : Files.readAllLines(new File(rawDir, "station_codes").toPath(), StandardCharsets.UTF_8)) {
            String[] codeAndName = line.split(",", 2);
            if (codeAndName[0].equals(stationCode)) {
                station = codeAndName[1];
            }
        }
        // Code H is the Hammersmith & City and the Circle together; every other code is one line.
        List<String> lineNames = new ArrayList<String>();
        for (String name : LINE_NAMES) {
            if (station != null && (name.equals("Circle") ? lineCode.equals("H") : name.startsWith(lineCode))
                    && !name.equals("DLR") && !name.equals("Overground") && stations(name).contains(station)) {
                lineNames.add(name);
            }
        }
        if (lineNames.isEmpty()) {
            return null;
        }
        long now = System.currentTimeMillis() / 1000;
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ROOT>\n");
        out.append(String.format("  <LineName>%s</LineName>%n  <S Code=\"%s\" N=\"%s.\" CurTime=\"%s\">%n", xml(String.join(" & ", lineNames)),
                stationCode, xml(station), new SimpleDateFormat("HH:mm:ss", Locale.UK).format(new Date())));
        int platform = 1;
        for (String lineName : lineNames) {
            List<String> stations = stations(lineName);
            int index = stations.indexOf(station);
            for (int direction : new int[]{-1, 1}) {
                String terminus = stations.get(direction < 0 ? 0 : stations.size() - 1);
                if (terminus.equals(station)) {
                    continue;
                }
                out.append(String.format("    <P N=\"Platform %d\" Num=\"%d\">%n", platform, platform++));
                long headway = 240;
                long first = secondsToNext(lineName + station + direction, now, headway);
                for (int train = 0; train < 3; train++) {
                    long seconds = first + train * headway;
                    // The train is as many stops away as it has minutes to go, back along the line.
                    int from = Math.max(0, Math.min(stations.size() - 1, index - direction * (int) (seconds / 120)));
                    String location = from == index ? "At Platform" : "Between " + stations.get(from) + " and " + station;
                    out.append(String.format("      <T Destination=\"%s\" TimeTo=\"%d:%02d\" Location=\"%s\"/>%n",
                            xml(terminus), seconds / 60, seconds % 60, xml(location)));
                }
                out.append("    </P>\n");
            }
        }
        return out.append("  </S>\n</ROOT>\n").toString();
    }

    /** The journey planner: finds both ends among the places and works out the routes between them. */
    static class JourneyPlanner {
        private final StandInServer server;

        JourneyPlanner(StandInServer server) {
            this.server = server;
        }

        /** A place: name, kind, ID, latitude, longitude. */
        private List<String[]> find(String type, String name) throws IOException {
            List<String[]> matches = new ArrayList<String[]>();
            if (type.equals("coord")) {
                String[] parts = name.split(":", 4);
                matches.add(new String[]{parts[3], "coord", parts[1] + "," + parts[0], parts[1], parts[0]});
                return matches;
            }
            String kind = type.equals("stopID") ? "stop" : type.equals("poiID") ? "poi"
                    : type.equals("locator") ? "postcode" : type;
            for (String[] place : server.readData("places.csv")) {
                if (!place[1].equals(kind)) {
                    continue;
                }
                if (type.endsWith("ID") ? place[2].equals(name) : place[0].equalsIgnoreCase(name)) {
                    matches.clear();
                    matches.add(place);
                    break;
                }
                if (!type.endsWith("ID") && place[0].toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                    matches.add(place);
                }
            }
            return matches;
        }

        private static String idAttribute(String[] place) {
            String attribute = place[1].equals("stop") ? "stopID" : place[1].equals("poi") ? "poiID" : "streetID";
            return attribute + "=\"" + xml(place[2]) + "\"";
        }

        private static String odv(String usage, String input, List<String[]> matches) {
            String state = matches.isEmpty() ? "notidentified" : matches.size() == 1 ? "identified" : "list";
            StringBuilder out = new StringBuilder(String.format("  <itdOdv type=\"any\" usage=\"%s\">%n"
                    + "   <itdOdvName state=\"%s\">%n", usage, state));
            for (String[] place : matches) {
                out.append(String.format("    <odvNameElem %s>%s</odvNameElem>%n", idAttribute(place), xml(place[0])));
            }
            return out.append(String.format("    <odvNameInput>%s</odvNameInput>%n   </itdOdvName>%n  </itdOdv>%n",
                    xml(input))).toString();
        }

        String answer(Map<String, String> query) throws IOException {
            String originInput = query.getOrDefault("name_origin", "");
            String destinationInput = query.getOrDefault("name_destination", "");
            List<String[]> origins = find(query.getOrDefault("type_origin", ""), originInput);
            List<String[]> destinations = find(query.getOrDefault("type_destination", ""), destinationInput);
            StringBuilder out = new StringBuilder(String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>%n"
                    + "<itdRequest sessionID=\"%s\">%n <itdTripRequest requestID=\"1\">%n",
                    xml(query.getOrDefault("sessionID", "0"))));
            out.append(odv("origin", originInput, origins)).append(odv("destination", destinationInput, destinations));
            if (origins.size() == 1 && destinations.size() == 1) {
                out.append(itinerary(query, origins.get(0), destinations.get(0)));
            }
            return out.append(" </itdTripRequest>\n</itdRequest>\n").toString();
        }

        /** The stop among the places that is nearest to a place. */
        private String[] nearestStop(String[] place) throws IOException {
            String[] nearest = null;
            for (String[] stop : server.readData("places.csv")) {
                if (stop[1].equals("stop") && (nearest == null || minutes(place, stop, 1) < minutes(place, nearest, 1))) {
                    nearest = stop;
                }
            }
            return nearest;
        }

        /** Whole minutes to go from one place to another at a speed in metres a minute. */
        private static int minutes(String[] from, String[] to, int metresPerMinute) {
            return (int) Math.ceil(distance(Double.parseDouble(from[3]), Double.parseDouble(from[4]),
                    Double.parseDouble(to[3]), Double.parseDouble(to[4])) / metresPerMinute);
        }

        private String itinerary(Map<String, String> query, String[] from, String[] to) throws IOException {
            Calendar requested = Calendar.getInstance(Locale.UK);
            try {
                requested.setTime(new SimpleDateFormat("yyyyMMddHHmm", Locale.UK).parse(
                        query.get("itdDate") + query.get("itdTime")));
            } catch (Exception e) {
                // Without a valid date and time the routes start now.
            }
            boolean arriving = "arr".equals(query.get("itdTripDateTimeDepArr"));
            String[] boardAt = nearestStop(from);
            String[] alightAt = nearestStop(to);
            // A tube line that calls at both stations, else one that calls where the journey boards
            String line = "Victoria";
            List<String> stations = server.stations(line);
            for (String name : LINE_NAMES) {
                List<String> candidate = server.stations(name);
                if (!name.equals("DLR") && !name.equals("Overground") && candidate.contains(boardAt[0])
                        && (candidate.contains(alightAt[0]) || !stations.contains(boardAt[0]))) {
                    line = name;
                    stations = candidate;
                }
            }
            String towards = stations.indexOf(alightAt[0]) < stations.indexOf(boardAt[0]) ? stations.get(0) : stations.get(stations.size() - 1);
            int walkToStation = minutes(from, boardAt, 80);
            int tubeMinutes = 2 + minutes(boardAt, alightAt, 500);
            int walkToEnd = minutes(alightAt, to, 80);
            StringBuilder out = new StringBuilder("  <itdItinerary>\n   <itdRouteList>\n");
            for (int k = 0; k < 2; k++) {
                List<Object[]> legs = new ArrayList<Object[]>();
                if (walkToStation > 0) legs.add(new Object[]{100, from[0], boardAt[0], walkToStation});
                legs.add(new Object[]{2, boardAt[0], alightAt[0], tubeMinutes});
                if (walkToEnd > 0) legs.add(new Object[]{100, alightAt[0], to[0], walkToEnd});
                out.append(route(requested, arriving, k * 10, legs, line, towards));
            }
            if ("100".equals(query.get("trlTMOT"))) {
                List<Object[]> legs = new ArrayList<Object[]>();
                legs.add(new Object[]{100, from[0], to[0], minutes(from, to, 80)});
                out.append(route(requested, arriving, 0, legs, line, towards));
            }
            if ("1".equals(query.get("cyclingActive"))) {
                List<Object[]> legs = new ArrayList<Object[]>();
                legs.add(new Object[]{107, from[0], to[0], 2 + minutes(from, to, 250)});
                out.append(route(requested, arriving, 0, legs, line, towards));
            }
            return out.append("   </itdRouteList>\n  </itdItinerary>\n").toString();
        }

        /** One route of legs {type, from, to, minutes}, leaving (or arriving) shift minutes after (or before) the time asked. */
        private static String route(Calendar requested, boolean arriving, int shift, List<Object[]> legs, String line, String towards) {
            int total = 0;
            for (Object[] leg : legs) total += (Integer) leg[3];
            Calendar time = (Calendar) requested.clone();
            time.add(Calendar.MINUTE, arriving ? -shift - total : shift);
            // The image link points at the FILELOAD path, but answer matches only /tfl.php on this
            // host, so any fetch of these route or point images gets a 404 here. Its file name
            // changes with the legs and the start time.
            String link = "http://journey-planner.example/FILELOAD?Filename=route_" + Math.floorMod((legs.toString() + time.getTimeInMillis()).hashCode(), 100000) + ".png";
            StringBuilder out = new StringBuilder(String.format("    <itdRoute changes=\"%d\" cTime=\"%s\" publicDuration=\"%d:%02d\">%n"
                    + "     <itdImage src=\"%s\"/>%n     <itdPartialRouteList>%n", legs.size() - 1,
                    new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.UK).format(new Date()), total / 60, total % 60, link));
            for (Object[] leg : legs) {
                int type = (Integer) leg[0];
                out.append(String.format("      <itdPartialRoute timeMinute=\"%d\">%n", (Integer) leg[3]));
                out.append(point("departure", (String) leg[1], time, link));
                time.add(Calendar.MINUTE, (Integer) leg[3]);
                out.append(point("arrival", (String) leg[2], time, link));
                if (type == 2) {
                    out.append(String.format("       <itdMeansOfTransport name=\"%s line\" shortname=\"%s\" type=\"2\" motType=\"2\" "
                            + "productName=\"Underground\" destination=\"%s\" network=\"tfl\"/>%n"
                            + "       <itdOperator><code>1</code><name>London Underground</name></itdOperator>%n"
                            + "       <infoLink><infoLinkText>Trains on the %s line run about every 4 minutes.</infoLinkText></infoLink>%n",
                            xml(line), xml(line), xml(towards), xml(line)));
                } else {
                    out.append(String.format("       <itdMeansOfTransport name=\"\" type=\"%d\"/>%n", type));
                }
                out.append("      </itdPartialRoute>\n");
            }
            return out.append("     </itdPartialRouteList>\n    </itdRoute>\n").toString();
        }

        private static String point(String usage, String name, Calendar time, String link) {
            return String.format("       <itdPoint name=\"%s\" usage=\"%s\"><itdDateTime><itdTime hour=\"%d\" minute=\"%d\"/></itdDateTime>"
                    + "<itdImage src=\"%s&amp;point=%s\"/></itdPoint>%n", xml(name), usage,
                    time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), link, usage);
        }
    }
}
