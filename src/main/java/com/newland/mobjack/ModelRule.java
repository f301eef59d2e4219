/*
 * Tests the running device's Build.MODEL against a regular expression and carries settings for
 * that model: a trusted flag, a SecurityMode, and flags to skip or force security.
 * ModelRuleRegistry builds these rules and adopts the first one whose pattern matches.
 */
package com.newland.mobjack;

import android.os.Build;

import java.util.regex.Pattern;

public class ModelRule {
    private Pattern pattern;
    private boolean trusted;
    private SecurityMode securityMode;
    private boolean skipSecurity;
    private boolean forceSecurity;

    public enum SecurityMode {
        EITHER,
        SECURE,
        INSECURE
    }

    public ModelRule(String modelPattern, boolean trusted, SecurityMode securityMode, boolean skipSecurity, boolean forceSecurity) {
        this.pattern = Pattern.compile(modelPattern);
        this.trusted = trusted;
        this.securityMode = securityMode;
        this.skipSecurity = skipSecurity;
        this.forceSecurity = forceSecurity;
    }

    public boolean isTrusted() {
        return this.trusted;
    }

    public SecurityMode getSecurityMode() {
        return this.securityMode;
    }

    /**
     * matches() needs the whole model string to fit the pattern, so "HUAWEI A199" does not match
     * "HUAWEI A199X". The pattern is compiled once in the constructor, which throws
     * PatternSyntaxException if it is invalid.
     */
    public boolean matchesModel() {
        return pattern.matcher(Build.MODEL).matches();
    }

    public boolean isSkipSecurity() {
        return skipSecurity;
    }

    public boolean isForceSecurity() {
        return forceSecurity;
    }
}
