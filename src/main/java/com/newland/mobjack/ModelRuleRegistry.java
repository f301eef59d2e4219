/*
 * Picks one ModelRule for the device when the class is first loaded: the listed rules are tried in
 * order, and the first whose pattern matches Build.MODEL becomes activeRule.
 */
package com.newland.mobjack;

import java.util.ArrayList;
import java.util.List;

public class ModelRuleRegistry {
    private static final List<ModelRule> rules = new ArrayList<ModelRule>();
    /**
     * Fallback when no listed rule matches: the pattern .* accepts any model, trusted, INSECURE,
     * with neither skip nor force set.
     */
    public static ModelRule activeRule = new ModelRule(".*", true, ModelRule.SecurityMode.INSECURE, false, false);

    static {
        rules.add(new ModelRule("HUAWEI A199", false, ModelRule.SecurityMode.INSECURE, true, false));
        rules.add(new ModelRule("2013022", false, ModelRule.SecurityMode.SECURE, false, true));

        for (ModelRule rule : rules) {
            if (rule.matchesModel()) {
                activeRule = rule;
                break;
            }
        }
    }
}
