package com.cymelia.editor;

//Enumerated type to set and get the current scenario state
enum ScenarioState {

    Nessuna,
    ScenarioBloccato,
    ScenarioSbloccato,
}
