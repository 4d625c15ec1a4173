/*
 * Stand-in for the ticket server behind http://huoche.tuniu.com/station_1708_2500, which can't be reached
 * here: r=train/trainTicket/getTickets gets {"data": TicketBean}, computed from timetable.txt: the trains
 * that stop in the departure city and later in the arrival city, prices by distance, seats left on that
 * date (-1 past SALE_DAYS ahead) and the filter groups. Alone: ticketserver.TicketServer PORT [timetable]
 */
package ticketserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TicketServer {
    static final int SALE_DAYS = 15;

    static class Price {
        int seat, leftNumber;
        String seatName;
        double price;
    }

    static class Train {
        String trainNum, departStationName, destStationName, departDepartTime, destArriveTime, durationStr;
        int trainType, departStationId, destStationId, duration, durationDay;
        List<Price> prices = new ArrayList<>();
    }

    static class Group {
        final String id, name;
        final transient Map<String, String> options = new HashMap<>();
        final List<Map<String, String>> pros = new ArrayList<>();

        Group(String id, String name) {
            this.id = id;
            this.name = name;
        }

        void add(int optionId, String optionName) {
            if (options.put(String.valueOf(optionId), optionName) == null) {
                Map<String, String> option = new HashMap<>();
                option.put("id", String.valueOf(optionId));
                option.put("name", optionName);
                pros.add(option);
            }
        }
    }

    /** Timetable lines by their kind (C seat class, Y train type, S station, T train) and then id. */
    private final Map<String, Map<String, String[]>> table = new HashMap<>();

    TicketServer(String timetable) throws IOException {
        for (String line : Files.readAllLines(Paths.get(timetable), StandardCharsets.UTF_8)) {
            String[] f = line.split(" ");
            table.computeIfAbsent(f[0], k -> new LinkedHashMap<>()).put(f[1], f);
        }
    }

    Map<String, Object> tickets(String date, String fromCity, String toCity) {
        long daysAhead = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date));
        List<Train> list = new ArrayList<>();
        Group departs = new Group("departureStations", "出发车站"), arrives = new Group("arrivalStations", "到达车站");
        Group types = new Group("trainTypes", "车次类型"), seats = new Group("seats", "座席类型");
        for (String[] t : table.get("T").values()) {
            Train train = null;
            int day = 0, last = 0, departMinute = 0, departKm = 0;
            for (int i = 4; i < t.length; i++) {
                String[] stop = t[i].split("@");
                String[] station = table.get("S").get(stop[0]);
                int minute = Integer.parseInt(stop[1].substring(0, 2)) * 60 + Integer.parseInt(stop[1].substring(3));
                day += minute < last ? 1 : 0;
                last = minute;
                if (train == null && station[2].equals(fromCity)) {
                    train = new Train();
                    train.trainNum = t[1];
                    train.trainType = Integer.parseInt(t[2]);
                    train.departStationId = Integer.parseInt(stop[0]);
                    train.departStationName = station[3];
                    train.departDepartTime = stop[1];
                    departMinute = minute;
                    departKm = Integer.parseInt(stop[2]);
                    day = 0;
                } else if (train != null && station[2].equals(toCity)) {
                    train.destStationId = Integer.parseInt(stop[0]);
                    train.destStationName = station[3];
                    train.destArriveTime = stop[1];
                    train.duration = day * 1440 + minute - departMinute;
                    train.durationStr = train.duration / 60 + "小时" + train.duration % 60 + "分";
                    train.durationDay = day + 1;
                    for (String seatId : t[3].split(",")) {
                        String[] seat = table.get("C").get(seatId);
                        Price p = new Price();
                        p.seat = Integer.parseInt(seatId);
                        p.seatName = seat[2];
                        p.price = Math.round((Integer.parseInt(stop[2]) - departKm) * Double.parseDouble(seat[3]) * 2) / 2.0;
                        // Seats left are a number from 0 to 99 fixed by the hash of train number,
                        // seat id and date, so a repeated query gives the same count, whereas a
                        // selling server's counts change with bookings.
                        p.leftNumber = daysAhead > SALE_DAYS ? -1 : Math.floorMod((t[1] + seatId + date).hashCode(), 100);
                        train.prices.add(p);
                        seats.add(p.seat, p.seatName);
                    }
                    departs.add(train.departStationId, train.departStationName);
                    arrives.add(train.destStationId, train.destStationName);
                    types.add(train.trainType, table.get("Y").get(t[2])[2]);
                    list.add(train);
                    break;
                }
            }
        }
        Map<String, Object> bean = new HashMap<>();
        bean.put("list", list);
        bean.put("filter", Collections.singletonMap("filter", Arrays.asList(departs, arrives, types, seats)));
        return Collections.singletonMap("data", bean);
    }

    public static HttpServer start(int port, String timetable) throws IOException {
        TicketServer tickets = new TicketServer(timetable);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> q = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            byte[] body = new byte[0];
            if ("train/trainTicket/getTickets".equals(q.get("r"))) {
                body = new Gson().toJson(tickets.tickets(q.get("primary[departureDate]"),
                        q.get("primary[departureCityCode]"), q.get("primary[arrivalCityCode]"))).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/ticketserver/timetable.txt");
    }
}
