/*
 * Reads the word list from assets on the first getInstance, trimming and lowercasing each line,
 * then answers case-insensitive substring checks; once the instance exists the asset is not read
 * again.
 */
package com.evdarex.datacenter.utils;

import com.blankj.utilcode.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The words users may not put in what others see (e.g. a nickname), read once from the list the
 * app ships (assets datacenter/sensitive_words.txt, one word a line).
 */
public final class SensitiveWordUtil {
    private static final String WORDS = "datacenter/sensitive_words.txt";

    /**
     * volatile so a thread that skips the lock still sees a fully built instance.
     */
    private static volatile SensitiveWordUtil sInstance;

    private final List<String> mWords;

    private SensitiveWordUtil(List<String> words) {
        mWords = words;
    }

    public static SensitiveWordUtil getInstance() {
        if (sInstance == null) {
            synchronized (SensitiveWordUtil.class) {
                // Checked again under the lock so two threads that both saw null build just one
                // instance.
                if (sInstance == null) {
                    sInstance = new SensitiveWordUtil(readWords());
                }
            }
        }
        return sInstance;
    }

    /**
     * Whether the text holds any of the words (letters in any case).
     */
    public boolean contains(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : mWords) {
            // Plain substring match, so a listed "ab" is also found inside "cabin".
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> readWords() {
        List<String> words = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Utils.getApp().getAssets().open(WORDS), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are dropped because an empty word would be contained in every text.
                String word = line.trim().toLowerCase(Locale.ROOT);
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
        } catch (IOException e) {
            // An unreadable asset leaves an empty list, so contains then always returns false, and
            // the singleton keeps that result.
            return Collections.emptyList();
        }
        return words;
    }
}
