/*
 * Exercises helpers that map, convert and validate changelog input. ContactPurposeUtils translates
 * contact purposes between user-facing words and SQL keywords and reports unknown ones. EntryUtils
 * turns maps into Entry lists and back, and checks MapWrapper entries for missing keys and values.
 * Problems are collected in ValidationErrors rather than thrown, so the tests read the messages in
 * order.
 */
package liquibase.ext.snowflake.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import liquibase.exception.ValidationErrors;

import org.junit.jupiter.api.Test;

class ContactPurposeUtilsTest {

    @Test
    void mapsAndValidatesContactPurposes() {
        assertEquals("ACCESS_APPROVAL", ContactPurposeUtils.toSqlKeyword("approver"));
        // Lowercase approver still maps, while Owner is not a known purpose and gives null instead
        // of an exception.
        assertNull(ContactPurposeUtils.toSqlKeyword("Owner"));
        assertEquals("Approver", ContactPurposeUtils.toUserFacing("access_approval"));
        // An unknown keyword comes back unchanged rather than null, unlike the other direction.
        assertEquals("OTHER", ContactPurposeUtils.toUserFacing("OTHER"));

        // STEWARD is accepted, so only Owner is reported and this wrapper adds the first of the
        // two errors.
        MapWrapper purposes = new MapWrapper(new ArrayList<>(List.of(new Entry("STEWARD", "U1"), new Entry("Owner", "U2"))), "contacts");
        ValidationErrors errors = new ValidationErrors();
        ContactPurposeUtils.validateContactPurposes(errors, purposes);
        // The lowercase support is accepted, while the null purpose is invalid and gives the
        // second error, printed as [null].
        ContactPurposeUtils.validateUnsetContactPurposes(errors, List.of(new UnsetContact("support"), new UnsetContact(null)));
        assertEquals(2, errors.getErrorMessages().size());
        assertTrue(errors.getErrorMessages().get(0).startsWith("Invalid values for contact purpose: [Owner]"));
        assertTrue(errors.getErrorMessages().get(1).startsWith("Invalid values for contact purpose: [null]"));
    }

    @Test
    void convertsAndValidatesEntries() {
        Map<String, Object> input = new LinkedHashMap<>();
        input.put("A", "1");
        input.put("B", null);
        List<Entry> entries = EntryUtils.fromMap(input);
        assertEquals(List.of("A", "B"), entries.stream().map(Entry::getKey).toList());
        entries.add(new Entry(null, "x"));
        entries.add(new Entry("A", "2"));
        Map<String, String> expected = new HashMap<>();
        expected.put("A", "2");
        expected.put("B", null);
        // The expected map keeps the null value for B, has no entry for the null key, and holds 2
        // for A because the later A entry replaces the first.
        assertEquals(expected, EntryUtils.toMap(entries));

        MapWrapper wrapper = new MapWrapper("tags");
        assertFalse(EntryUtils.hasEntries(wrapper));
        wrapper.setEntry(new Entry("T1", null));
        wrapper.setEntry(new Entry("", "v"));
        // Although T2 also lacks a value, the expected list holds just T1's missing value and the
        // blank-key message, in that order.
        wrapper.setEntry(new Entry("T2", null));
        ValidationErrors errors = new ValidationErrors();
        EntryUtils.validateMapEntries(errors, wrapper, "tags");
        assertEquals(List.of("tags: value is required for key 'T1'", "tags: key is required for each entry"), errors.getErrorMessages());
    }
}
