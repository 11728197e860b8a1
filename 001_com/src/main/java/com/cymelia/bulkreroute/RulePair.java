/*
 * Pairs a Rule with a separately supplied name: getName returns the stored string, while
 * getRuleName asks the rule itself.
 */
package com.cymelia.bulkreroute;

public class RulePair {

    private final Rule rule;
    private final String name;

    public RulePair(Rule rule, String name) {
        this.name = name;
        this.rule = rule;
    }

    public Rule getRule() {
        return rule;
    }

    public String getRuleName() {
        return rule.getName();
    }

    public String getName() {
        return name;
    }

}
