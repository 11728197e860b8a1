/*
 * Holds the outcome of one batch running-time calculation: the trains and families that were
 * calculated, their passage-time lists for each variant, and result lists. The two id lists are
 * final and created empty by the constructor, and callers fill them through the getters, which
 * return the lists themselves. Every map and result list is null until its setter is called, and
 * each getter returns the stored reference unchanged.
 */
package com.cymelia.micro;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultipleRunningTimeData {

    private final List<TrenoRiferimento> listTreni;
    private final List<Integer> listFamiglie;

    /**
     * Maps a train to its passage times, one value per route passage; the Max map holds the same
     * for max performance.
     */
    private Map<TrenoRiferimento, List<Integer>> mapTempiPassaggiNormaleTreni;
    private Map<TrenoRiferimento, List<Integer>> mapTempiPassaggiNormaleMaxTreni;

    /**
     * Maps a family id to its passage times, one value per route passage. The Inverso maps hold
     * only families with inverse trains, and a family may appear in just one map of each
     * normal/max pair.
     */
    private Map<Integer, List<Integer>> mapTempiPassaggiNormale;
    private Map<Integer, List<Integer>> mapTempiPassaggiNormaleMax;
    private Map<Integer, List<Integer>> mapTempiPassaggiInverso;
    private Map<Integer, List<Integer>> mapTempiPassaggiInversoMax;

    private List<RisultatiCalcoloTPMTreno> listRisultatiTreni;
    private List<RisultatiCalcoloTPMFamiglia> listRisultati;

    public MultipleRunningTimeData() {
        listTreni = new ArrayList<>();
        listFamiglie = new ArrayList<>();
    }

    public List<TrenoRiferimento> getListTreni() {
        return listTreni;
    }

    public List<Integer> getListFamiglie() {
        return listFamiglie;
    }

    public Map<TrenoRiferimento, List<Integer>> getMapTempiPassaggiNormaleTreni() {
        return mapTempiPassaggiNormaleTreni;
    }

    public void setMapTempiPassaggiNormaleTreni(Map<TrenoRiferimento, List<Integer>> mapTempiPassaggiNormaleTreni) {
        this.mapTempiPassaggiNormaleTreni = mapTempiPassaggiNormaleTreni;
    }

    public Map<TrenoRiferimento, List<Integer>> getMapTempiPassaggiNormaleMaxTreni() {
        return mapTempiPassaggiNormaleMaxTreni;
    }

    public void setMapTempiPassaggiNormaleMaxTreni(Map<TrenoRiferimento, List<Integer>> mapTempiPassaggiNormaleMaxTreni) {
        this.mapTempiPassaggiNormaleMaxTreni = mapTempiPassaggiNormaleMaxTreni;
    }

    public Map<Integer, List<Integer>> getMapTempiPassaggiNormale() {
        return mapTempiPassaggiNormale;
    }

    public void setMapTempiPassaggiNormale(Map<Integer, List<Integer>> tempiPassaggiNormale) {
        this.mapTempiPassaggiNormale = tempiPassaggiNormale;
    }

    public Map<Integer, List<Integer>> getMapTempiPassaggiNormaleMax() {
        return mapTempiPassaggiNormaleMax;
    }

    public void setMapTempiPassaggiNormaleMax(Map<Integer, List<Integer>> tempiPassaggiNormaleMax) {
        this.mapTempiPassaggiNormaleMax = tempiPassaggiNormaleMax;
    }

    public Map<Integer, List<Integer>> getMapTempiPassaggiInverso() {
        return mapTempiPassaggiInverso;
    }

    public void setMapTempiPassaggiInverso(Map<Integer, List<Integer>> tempiPassaggiInverso) {
        this.mapTempiPassaggiInverso = tempiPassaggiInverso;
    }

    public Map<Integer, List<Integer>> getMapTempiPassaggiInversoMax() {
        return mapTempiPassaggiInversoMax;
    }

    public void setMapTempiPassaggiInversoMax(Map<Integer, List<Integer>> tempiPassaggiInversoMax) {
        this.mapTempiPassaggiInversoMax = tempiPassaggiInversoMax;
    }

    public List<RisultatiCalcoloTPMTreno> getListRisultatiTreni() {
        return listRisultatiTreni;
    }

    public void setListRisultatiTreni(List<RisultatiCalcoloTPMTreno> listRisultatiTreni) {
        this.listRisultatiTreni = listRisultatiTreni;
    }

    public List<RisultatiCalcoloTPMFamiglia> getListRisultati() {
        return listRisultati;
    }

    public void setListRisultati(List<RisultatiCalcoloTPMFamiglia> listRisultati) {
        this.listRisultati = listRisultati;
    }

}
