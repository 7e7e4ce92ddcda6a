/*
 * Part of the stand-in for the player engine library voOSPlayer (see voOSPlayerStandIn): the HLS
 * media playlist reader. Not part of the library's jar.
 */
package com.telvinex.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HLS media playlist (.m3u8) read from a local file, given as a path or a file:// URL.
 * Segments keep their playlist timing (sum of #EXTINF); every tag line is kept with its attributes
 * and the index of the segment it precedes, so that later parts of the engine (DRM keys, ...)
 * read them from here.
 */
final class HlsMediaPlaylist {
    /** One media segment. */
    static final class Segment {
        final int index;
        final long sequence;
        /** The segment URI as the source names it (playlist folder + relative URI). */
        final String url;
        final long startMs;
        final long durationMs;

        Segment(int index, long sequence, String url, long startMs, long durationMs) {
            this.index = index;
            this.sequence = sequence;
            this.url = url;
            this.startMs = startMs;
            this.durationMs = durationMs;
        }

        /** The local file this segment is read from. */
        File file() {
            return new File(localPath(url));
        }
    }

    /** One tag line: "#NAME:value", with the value's attribute list and its place in the playlist. */
    static final class Tag {
        final String name;
        final String value;
        final Map<String, String> attributes;
        /** Index of the segment that follows the tag (segments().size() after the last one). */
        final int segmentIndex;
        final String line;

        Tag(String name, String value, int segmentIndex, String line) {
            this.name = name;
            this.value = value;
            this.attributes = parseAttributes(value);
            this.segmentIndex = segmentIndex;
            this.line = line;
        }
    }

    /** An #EXT-X-DATERANGE placed on the media timeline. */
    static final class DateRange {
        final Tag tag;
        final long offsetMs;

        DateRange(Tag tag, long offsetMs) {
            this.tag = tag;
            this.offsetMs = offsetMs;
        }
    }

    final String url;
    /** The playlist's folder, with a trailing '/'. */
    final String rootUrl;
    final byte[] data;
    private final List<Segment> segments = new ArrayList<>();
    private final List<Tag> tags = new ArrayList<>();
    private final List<DateRange> dateRanges = new ArrayList<>();
    private long durationMs;

    private HlsMediaPlaylist(String url, byte[] data) {
        this.url = url;
        this.rootUrl = url.substring(0, url.lastIndexOf('/') + 1);
        this.data = data;
    }

    /**
     * Reads the playlist at source (a path or a file:// URL).
     * @throws IOException if it can't be read, or is not an HLS media playlist
     */
    static HlsMediaPlaylist read(String source) throws IOException {
        String url = source.startsWith("file://") || source.startsWith("/")
                ? source : new File(source).getAbsolutePath();
        HlsMediaPlaylist pl = new HlsMediaPlaylist(url, Files.readAllBytes(new File(localPath(url)).toPath()));
        pl.parse();
        return pl;
    }

    /** The file path of a path or file:// URL. */
    static String localPath(String url) {
        return url.startsWith("file://") ? url.substring("file://".length()) : url;
    }

    List<Segment> segments() {
        return Collections.unmodifiableList(segments);
    }

    List<Tag> tags() {
        return Collections.unmodifiableList(tags);
    }

    /** The #EXT-X-DATERANGE tags, in the order of their offsets. */
    List<DateRange> dateRanges() {
        return Collections.unmodifiableList(dateRanges);
    }

    long durationMs() {
        return durationMs;
    }

    /** The segment playing at position ms (the last one at or past the end); null if none. */
    Segment segmentAt(long ms) {
        Segment found = null;
        for (Segment s : segments) {
            if (s.startMs > ms) break;
            found = s;
        }
        return found;
    }

    private void parse() throws IOException {
        String[] lines = new String(data, StandardCharsets.UTF_8).split("\r?\n");
        int first = 0;
        while (first < lines.length && lines[first].trim().isEmpty()) first++;
        if (first == lines.length || !lines[first].trim().equals("#EXTM3U")) {
            throw new IOException("not an HLS playlist: " + url);
        }
        long sequence = 0;
        double pendingDuration = -1;
        double startSeconds = 0;
        for (int i = first + 1; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("#EXT")) {
                int colon = line.indexOf(':');
                String name = colon < 0 ? line.substring(1) : line.substring(1, colon);
                String value = colon < 0 ? "" : line.substring(colon + 1);
                if (name.equals("EXT-X-STREAM-INF")) {
                    throw new IOException("a master playlist, not a media playlist: " + url);
                } else if (name.equals("EXT-X-MEDIA-SEQUENCE")) {
                    sequence = Long.parseLong(value.trim());
                } else if (name.equals("EXTINF")) {
                    int comma = value.indexOf(',');
                    pendingDuration = Double.parseDouble((comma < 0 ? value : value.substring(0, comma)).trim());
                }
                tags.add(new Tag(name, value, segments.size(), line));
            } else if (!line.startsWith("#")) {
                if (pendingDuration < 0) {
                    throw new IOException("segment without #EXTINF: " + line);
                }
                long start = Math.round(startSeconds * 1000);
                startSeconds += pendingDuration;
                segments.add(new Segment(segments.size(), sequence++, resolve(line), start,
                        Math.round(startSeconds * 1000) - start));
                pendingDuration = -1;
            }
        }
        durationMs = Math.round(startSeconds * 1000);
        placeDateRanges();
    }

    private String resolve(String uri) {
        return uri.contains("://") || uri.startsWith("/") ? uri : rootUrl + uri;
    }

    /**
     * Places each #EXT-X-DATERANGE at START-DATE minus the date of an #EXT-X-PROGRAM-DATE-TIME,
     * added to the start of the segment that date belongs to: the last such tag before the
     * date range, else the first one after it. Without any, the date range sits at the start of
     * the segment that follows it. Offsets are kept within [0, duration].
     */
    private void placeDateRanges() {
        for (Tag t : tags) {
            if (!t.name.equals("EXT-X-DATERANGE")) continue;
            Tag anchor = null;
            for (Tag p : tags) {
                if (!p.name.equals("EXT-X-PROGRAM-DATE-TIME")) continue;
                if (anchor == null || tags.indexOf(p) < tags.indexOf(t)) anchor = p;
                if (tags.indexOf(p) > tags.indexOf(t)) break;
            }
            long offset;
            String start = t.attributes.get("START-DATE");
            if (anchor != null && start != null) {
                long delta = OffsetDateTime.parse(start).toInstant().toEpochMilli()
                        - OffsetDateTime.parse(anchor.value.trim()).toInstant().toEpochMilli();
                offset = startOf(anchor.segmentIndex) + delta;
            } else {
                offset = startOf(t.segmentIndex);
            }
            dateRanges.add(new DateRange(t, Math.max(0, Math.min(durationMs, offset))));
        }
        dateRanges.sort((a, b) -> Long.compare(a.offsetMs, b.offsetMs));
    }

    private long startOf(int segmentIndex) {
        return segmentIndex < segments.size() ? segments.get(segmentIndex).startMs : durationMs;
    }

    /** The attribute list of a tag value: NAME=value or NAME="quoted, value", comma separated. */
    private static Map<String, String> parseAttributes(String value) {
        Map<String, String> map = new LinkedHashMap<>();
        int i = 0;
        while (i < value.length()) {
            int eq = value.indexOf('=', i);
            if (eq < 0) break;
            String key = value.substring(i, eq).trim();
            int end;
            String v;
            if (eq + 1 < value.length() && value.charAt(eq + 1) == '"') {
                int close = value.indexOf('"', eq + 2);
                if (close < 0) close = value.length();
                v = value.substring(eq + 2, close);
                end = value.indexOf(',', close);
            } else {
                end = value.indexOf(',', eq + 1);
                v = value.substring(eq + 1, end < 0 ? value.length() : end).trim();
            }
            map.put(key, v);
            if (end < 0) break;
            i = end + 1;
        }
        return map;
    }
}
