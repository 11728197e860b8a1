package com.cyrilia.trilogy.trenoconnector;

import com.google.common.base.Preconditions;
import com.google.common.base.Verify;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.netbeans.api.annotations.common.NonNull;
import org.openide.util.Lookup;

/**
 * Connection to a Treno repository.
 */
public interface TrenoConnection {
    
    /**
     * Picks the first factory registered in the default Lookup whose isUrlSupported accepts the
     * URL, so when several factories accept the same URL, the Lookup order decides which one
     * builds the connection.
     */
    static TrenoConnection createConnection(TrenoConnectionParameters parameters) {
        for (TrenoConnectionFactory trenoConnectionFactory: Lookup.getDefault().lookupAll(TrenoConnectionFactory.class)) {
            if (trenoConnectionFactory.isUrlSupported(parameters.getUrl())) {
                return trenoConnectionFactory.createConnection(parameters);
            }
        }
        // Reached only when no registered factory accepts the URL, including when no factory is
        // registered at all.
        throw new IllegalArgumentException("Invalid URL: " + parameters.getUrl());
    }

    /**
     * Returns the list of available projects.
     *
     * @return Projects.
     */
    @NonNull
    Collection<TrenoProject> listProjects();

    /**
     * Returns a project, given its code.
     *
     * @param projectCode Project code.
     *
     * @return Project.
     */
    default TrenoProject getProject(String projectCode) {
        // Rejects a null or empty code before listing projects, so the error names a missing code
        // and not an unknown project.
        Preconditions.checkArgument(projectCode != null && !projectCode.isEmpty(), "Project code is missing");
        // Linear scan over listProjects on every call, with an exact, case-sensitive match; the
        // first project with that code wins if codes repeat.
        for (TrenoProject project: listProjects()) {
            if (project.getCode().equals(projectCode)) {
                return project;
            }
        }
        // Unlike getSpeedType and getPowerSupply, an unknown code throws here instead of returning
        // null.
        throw new IllegalArgumentException("Unknown project: " + projectCode);
    }

    /**
     * Returns the list of available scenarios for a given project.
     *
     * @param project Project.
     *
     * @return Scenarios.
     */
    @NonNull
    Collection<TrenoScenario> listScenarios(TrenoProject project);

    /**
     * Returns a scenario, given a project, and the scenario code.
     *
     * @param project Project.
     * @param scenarioCode Scenario code.
     *
     * @return Scenario.
     */
    default TrenoScenario getScenario(TrenoProject project, String scenarioCode) {
        // Same rule as getProject: a null or empty scenario code fails fast with an
        // IllegalArgumentException.
        Preconditions.checkArgument(scenarioCode != null && !scenarioCode.isEmpty(), "Scenario code is missing");
        for (TrenoScenario scenario: listScenarios(project)) {
            if (scenario.getCode().equals(scenarioCode)) {
                return scenario;
            }
        }
        // An unknown scenario code throws; callers that treat absence as normal must catch this
        // exception.
        throw new IllegalArgumentException("Unknown scenario: " + scenarioCode);
    }

    /**
     * Returns the list of available registers, given a project.
     *
     * @param project Project.
     *
     * @return Registers.
     */
    @NonNull
    Collection<TrenoRegister> listRegisters(TrenoProject project);

    /**
     * Returns a register, given its code.
     *
     * @param project Project.
     * @param registerCode Register code.
     *
     * @return Register.
     */
    default TrenoRegister getRegister(TrenoProject project, String registerCode) {
        // A null or empty register code is rejected before listRegisters is called.
        Preconditions.checkArgument(registerCode != null && !registerCode.isEmpty(), "Register code is missing");
        for (TrenoRegister register: listRegisters(project)) {
            if (register.getCode().equals(registerCode)) {
                return register;
            }
        }
        // An unknown register code throws instead of returning null.
        throw new IllegalArgumentException("Unknown register: " + registerCode);
    }
    
    /**
     * Returns the list of speed types given the registers describing them.
     *
     * @param project Project.
     * @param codeRegister Speed-type code register.
     * @param nameRegister Speed-type name register.
     *
     * @return Speed types.
     */
    @NonNull
    Collection<TrenoSpeedType> listSpeedTypes(TrenoProject project, TrenoRegister codeRegister, TrenoRegister nameRegister);
    
    /**
     * Returns a speed type, given the registers describing it and the speed-type code.
     *
     * @param project Project.
     * @param codeRegister Speed-type code register.
     * @param nameRegister Speed-type name register.
     * @param speedTypeCode Speed-type code.
     *
     * @return Speed type or null, if it does not exist.
     */
    default TrenoSpeedType getSpeedType(TrenoProject project, TrenoRegister codeRegister, TrenoRegister nameRegister, String speedTypeCode) {
        // No argument check here, so a null speedTypeCode does not throw; it simply matches
        // nothing and null is returned.
        for (TrenoSpeedType speedType: listSpeedTypes(project, codeRegister, nameRegister)) {
            // Matches the given code against getCode, so a speed type is found when its code
            // equals the code passed in.
            if (speedType.getCode().equals(speedTypeCode)) {
                return speedType;
            }
        }
        return null;
    }
    
    /**
     * Returns the list of power supplies given the registers describing them.
     *
     * @param project Project.
     * @param codeRegister Power-supply code register.
     * @param nameRegister Power-supply name register.
     *
     * @return Power supplies.
     */
    @NonNull
    Collection<TrenoPowerSupply> listPowerSupplies(TrenoProject project, TrenoRegister codeRegister, TrenoRegister nameRegister);
    
    /**
     * Returns a power supply, given the registers describing it and the power-supply code.
     *
     * @param project Project.
     * @param codeRegister Power-supply code register.
     * @param nameRegister Power-supply name register.
     * @param powerSupplyCode Power-supply code.
     *
     * @return Power supply or null, if it does not exist.
     */
    default TrenoPowerSupply getPowerSupply(TrenoProject project, TrenoRegister codeRegister, TrenoRegister nameRegister, String powerSupplyCode) {
        // Matches against getCode; with a null powerSupplyCode nothing matches and null is
        // returned.
        for (TrenoPowerSupply powerSupply: listPowerSupplies(project, codeRegister, nameRegister)) {
            if (powerSupply.getCode().equals(powerSupplyCode)) {
                return powerSupply;
            }
        }
        return null;
    }

    /**
     * Returns the list of trainsets, given the registers describing them.
     *
     * @param project Project.
     * @param codeRegister Trainset code register.
     * @param nameRegister Trainset name registers.
     * @param onlyActive Include only the active registers.
     *
     * @return Trainsets.
     */
    @NonNull
    Collection<TrenoTrainset> listTrainsets(TrenoProject project, TrenoRegister codeRegister, TrenoRegister nameRegister, boolean onlyActive);
    
    /**
     * Load the Treno model, given the input macro file.
     *
     * @param project Project.
     * @param scenario Scenario.
     * @param codeRegister Trainset code register.
     * @param nameRegister Trainset name register.
     * @param modelFile Model file.
     */
    void loadMacro(TrenoProject project, TrenoScenario scenario, TrenoRegister codeRegister, TrenoRegister nameRegister, File modelFile);
    
    /**
     * Returns whether simulation is supported.
     *
     * @return {@code true} if simulation is supported,
     *         {@code false} otherwise.
     */
    default boolean isSimulationSupported() {
        // Implementations returning true here must override listTimetables, loadTimetable and
        // storeResults, or their default Verify checks fail.
        return false;
    }

    /**
     * Returns the list of simulation timetables.
     *
     * @param project Project.
     * @param scenario Scenario.
     * @param timetableCodeRegister Timetable-code register.
     * @param timetableNameRegister Timetable-name register.
     *
     * @return List of simulation timetables.
     */
    default List<TrenoTimetable> listTimetables(TrenoProject project, TrenoScenario scenario, TrenoRegister timetableCodeRegister, TrenoRegister timetableNameRegister) {
        // Verify throws VerifyException when simulation is reported as supported but this default
        // is still in use; otherwise an empty list means no timetables.
        Verify.verify(!isSimulationSupported(), "This method must be implemented if isListSimulationSupported returns true");
        return Collections.emptyList();
    }

    /**
     * Returns a simulation, given the timetable code.
     *
     * @param project Project.
     * @param scenario Scenario.
     * @param timetableCodeRegister Timetable-code register.
     * @param timetableNameRegister Timetable-name register.
     * @param timetableCode Timetable code.
     * 
     * @return Simulation or null, if unsuccessful.
     */
    default TrenoTimetable getTimetable(TrenoProject project, TrenoScenario scenario, TrenoRegister timetableCodeRegister, TrenoRegister timetableNameRegister, String timetableCode) {
        // Depends on listTimetables, so when simulation is unsupported this always returns null.
        for (TrenoTimetable simulation: listTimetables(project, scenario, timetableCodeRegister, timetableNameRegister)) {
            if (simulation.getCode().equals(timetableCode)) {
                return simulation;
            }
        }
        return null;
    }
    
    /**
     * Loads a timetable into Treno, generating the input file for the simulation.
     *
     * @param project Project.
     * @param scenario Scenario.
     * @param registerCode Trainset code register.
     * @param registerName Trainset name register.
     * @param timetableCode Timetable code.
     * @param destDirectory Destination directory.
     */
    default void loadTimetable(TrenoProject project, TrenoScenario scenario, TrenoRegister registerCode, TrenoRegister registerName, String timetableCode, File destDirectory) {
        // When simulation is unsupported, this default does nothing and generates no file; when it
        // is supported but not overridden, it throws.
        Verify.verify(!isSimulationSupported(), "This method must be implemented if isListSimulationSupported returns true");
    }

    /**
     * Stores the simulation results into Treno.
     *
     * @param project Project.
     * @param scenario Scenario.
     * @param timetableCode Timetable code.
     * @param timetableName Timetable name.
     * @param file File with simulation results.
     */
    default void storeResults(TrenoProject project, TrenoScenario scenario, String timetableCode, String timetableName, File file) {
        // When simulation is unsupported, this default does nothing and stores nothing.
        Verify.verify(!isSimulationSupported(), "This method must be implemented if isListSimulationSupported returns true");
    }

    /**
     * Returns whether micro RTC calculation is supported.
     *
     * @return {@code true} if micro RTC calculation is supported,
     *         {@code false} otherwise.
     */
    default boolean isRunningTimeCalculationSupported() {
        // Implementations returning true here must override storeRollingStock and storeMicroModel,
        // or their default Verify checks fail.
        return false;
    }

    /**
     * Stores a rolling stock into Treno, given the path to the output file.
     *
     * @param project Project.
     * @param code Rolling stock code.
     * @param file Rolling stock file.
     */
    default void storeRollingStock(TrenoProject project, String code, File file) {
        // When running-time calculation is unsupported, this default does nothing and stores
        // nothing.
        Verify.verify(!isRunningTimeCalculationSupported(), "This method must be implemented if isMicroRTCSupported returns true");
    }
    
    /**
     * Stores a micro simulation into Treno, given the path to the output file.
     *
     * @param project Project.
     * @param scenario Scenario.
     * @param code Micro-model code.
     * @param file Micro-model file.
     */
    default void storeMicroModel(TrenoProject project, TrenoScenario scenario, String code, File file) {
        // When running-time calculation is unsupported, this default does nothing and stores
        // nothing.
        Verify.verify(!isRunningTimeCalculationSupported(), "This method must be implemented if isMicroRTCSupported returns true");
    }
    
}
