package com.cymelia.bulkreroute;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;

/**
 * Manages the loading, modification and exporting of reroute rules.
 *
 */
public class RuleListModel extends AbstractListModel {
    private final RuleRegistry rules;

    public RuleListModel(){
        super();
        this.rules = new RuleRegistry();
    }

    public Set<Rule> getRules(){
        return this.rules.getRules();
    }

    /**
     *  Loads reroute rules from the specified file, adding them
     *  to this list.
     *
     *  @param datiRete rete object to use for station lookups
     *  @param tipoCodice code to use for station lookups
     *  @param fileStream file containing the reroute rules
     *  @return list of rule pairs returned by the import
     *  @throws RerouteException if the rules cannot be loaded
     */
    public List<RulePair> loadRules(InterfacciaOrario datiRete, IDatiTipoCodice tipoCodice, File fileStream)
            throws RerouteException {
        List<RulePair> pairs = this.rules.importRules(datiRete, tipoCodice, fileStream);
        // The whole list range is reported as changed, not the exact rows, so views redraw
        // everything.
        this.fireContentsChanged(this, 0, this.getSize());
        return pairs;
    }

    @Override
    public int getSize(){
        return this.rules.getRules().size();
    }

    public Rule getRule(int idx){
        // The position comes from the iteration order of the registry's set. Indexes stay stable
        // only while that order does not change between calls. Each call copies the set into an
        // array.
        return (Rule) this.rules.getRules().toArray()[idx];
    }

    void clearRules(){
        this.rules.clearRules();
        this.fireContentsChanged(this, 0, this.getSize());
    }

    /**
     * Despite the name, this removes the given rules from the registry.
     */
    void setRules(List<Rule> rules){
        this.rules.removeRules(rules);
        this.fireContentsChanged(this, 0, this.getSize());
    }

    void createRule(String name){
        this.rules.addRule(name);
        this.fireContentsChanged(this, 0, this.getSize());
    }

    void saveRules(InterfacciaOrario datiTreno, IDatiTipoCodice tipoCodice, File fileStream) throws IOException {
        this.rules.exportRules(datiTreno, tipoCodice, fileStream);
    }

    void renameRule(Rule rule, String name){
        this.rules.setRuleName(rule, name);
        this.fireContentsChanged(this, 0, this.getSize());
    }

    void setRuleStartLocality(Rule rule, int idLocalita){
        rule.setStartLocality(idLocalita);
        this.fireContentsChanged(this, 0, this.getSize());
    }

    void setRuleEndLocality(Rule rule, int idLocalita){
        rule.setEndLocality(idLocalita);
        this.fireContentsChanged(this, 0, this.getSize());
    }

    void setRuleStartDirection(Rule rule, StopType direction){
        rule.setStartDirection(direction);
        this.fireContentsChanged(this, 0, this.getSize());
    }

    void setRuleEndDirection(Rule rule, StopType direction){
        rule.setEndDirection(direction);
        this.fireContentsChanged(this, 0, this.getSize());
    }

    @Override
    public Object getElementAt(int idx) {
        return this.getRule(idx);
    }
}
