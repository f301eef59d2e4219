/*
 * Holds one application's EMV settings for EmvModule.addAID, with each field tagged by an
 * EmvTagDefined annotation that pairs it with a numeric tag. The annotation is kept at run time,
 * so code that handles the object can read each field's tag by reflection instead of from a
 * hand-written table. The getters and setters read and write fields directly, with no checks and
 * no copies. A caller can therefore fill only the settings it needs through setters and then pass
 * the object to addAID.
 */
package com.newland.me11.mtype.module.common.emv;

public class AIDConfig extends AbstractEmvPackage {
    /**
     * aid is the only protected field, so subclasses can read or change it directly without going
     * through getAid or setAid.
     */
    @EmvTagDefined(tag = 40710)
    protected byte[] aid;
    /**
     * Integer rather than int, so this and every other Integer field here can hold null as well as
     * a number.
     */
    @EmvTagDefined(tag = 57089)
    private Integer appSelectIndicator;
    @EmvTagDefined(tag = 40713)
    private byte[] appVersionNumberTerminal;
    @EmvTagDefined(tag = 57125)
    private Integer coreConfigType;
    @EmvTagDefined(tag = 57108)
    private byte[] defaultDDOL;
    @EmvTagDefined(tag = 57124)
    private Integer ecCapability;
    @EmvTagDefined(tag = 40827)
    private byte[] ecTransLimit;
    /**
     * No range is enforced on the two percentage fields: their setters store whatever Integer is
     * passed, including negatives, values above 100 or null.
     */
    @EmvTagDefined(tag = 57110)
    private Integer maxTargetPercentageForBiasedRandomSelection;
    /**
     * None of the byte-array fields has a length or format check here, so the bytes a getter
     * returns are exactly those last passed to the matching setter.
     */
    @EmvTagDefined(tag = 57121)
    private byte[] nciccCVMLimit;
    @EmvTagDefined(tag = 57113)
    private byte[] nciccOffLineFloorLimit;
    @EmvTagDefined(tag = 57120)
    private byte[] nciccTransLimit;
    @EmvTagDefined(tag = 57112)
    private Integer onLinePinCapability;
    @EmvTagDefined(tag = 57105)
    private byte[] tacDefault;
    @EmvTagDefined(tag = 57107)
    private byte[] tacDenial;
    @EmvTagDefined(tag = 57106)
    private byte[] tacOnLine;
    @EmvTagDefined(tag = 57111)
    private Integer targetPercentageForRandomSelection;
    @EmvTagDefined(tag = 40731)
    private byte[] terminalFloorLimit;
    @EmvTagDefined(tag = 57109)
    private byte[] thresholdValueForBiasedRandomSelection;

    /**
     * Byte-array getters return the stored array itself, not a copy, so writing into the returned
     * array changes this configuration.
     */
    public byte[] getAid() {
        return this.aid;
    }

    public Integer getAppSelectIndicator() {
        return this.appSelectIndicator;
    }

    public byte[] getAppVersionNumberTerminal() {
        return this.appVersionNumberTerminal;
    }

    public Integer getCoreConfigType() {
        return this.coreConfigType;
    }

    public byte[] getDefaultDDOL() {
        return this.defaultDDOL;
    }

    public Integer getEcCapability() {
        return this.ecCapability;
    }

    public byte[] getEcTransLimit() {
        return this.ecTransLimit;
    }

    public Integer getMaxTargetPercentageForBiasedRandomSelection() {
        return this.maxTargetPercentageForBiasedRandomSelection;
    }

    public byte[] getNciccCVMLimit() {
        return this.nciccCVMLimit;
    }

    public byte[] getNciccOffLineFloorLimit() {
        return this.nciccOffLineFloorLimit;
    }

    public byte[] getNciccTransLimit() {
        return this.nciccTransLimit;
    }

    public Integer getOnLinePinCapability() {
        return this.onLinePinCapability;
    }

    public byte[] getTacDefault() {
        return this.tacDefault;
    }

    public byte[] getTacDenial() {
        return this.tacDenial;
    }

    public byte[] getTacOnLine() {
        return this.tacOnLine;
    }

    public Integer getTargetPercentageForRandomSelection() {
        return this.targetPercentageForRandomSelection;
    }

    public byte[] getTerminalFloorLimit() {
        return this.terminalFloorLimit;
    }

    public byte[] getThresholdValueForBiasedRandomSelection() {
        return this.thresholdValueForBiasedRandomSelection;
    }

    /**
     * Setters keep the caller's array reference, so later writes to that array by the caller show
     * up here; pass a fresh array if the caller reuses its buffer.
     */
    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public void setAppSelectIndicator(Integer appSelectIndicator) {
        this.appSelectIndicator = appSelectIndicator;
    }

    public void setAppVersionNumberTerminal(byte[] appVersionNumberTerminal) {
        this.appVersionNumberTerminal = appVersionNumberTerminal;
    }

    public void setCoreConfigType(Integer coreConfigType) {
        this.coreConfigType = coreConfigType;
    }

    public void setDefaultDDOL(byte[] defaultDDOL) {
        this.defaultDDOL = defaultDDOL;
    }

    public void setEcCapability(Integer ecCapability) {
        this.ecCapability = ecCapability;
    }

    public void setEcTransLimit(byte[] ecTransLimit) {
        this.ecTransLimit = ecTransLimit;
    }

    public void setMaxTargetPercentageForBiasedRandomSelection(Integer maxTargetPercentageForBiasedRandomSelection) {
        this.maxTargetPercentageForBiasedRandomSelection = maxTargetPercentageForBiasedRandomSelection;
    }

    public void setNciccCVMLimit(byte[] nciccCVMLimit) {
        this.nciccCVMLimit = nciccCVMLimit;
    }

    public void setNciccOffLineFloorLimit(byte[] nciccOffLineFloorLimit) {
        this.nciccOffLineFloorLimit = nciccOffLineFloorLimit;
    }

    public void setNciccTransLimit(byte[] nciccTransLimit) {
        this.nciccTransLimit = nciccTransLimit;
    }

    public void setOnLinePinCapability(Integer onLinePinCapability) {
        this.onLinePinCapability = onLinePinCapability;
    }

    public void setTacDefault(byte[] tacDefault) {
        this.tacDefault = tacDefault;
    }

    public void setTacDenial(byte[] tacDenial) {
        this.tacDenial = tacDenial;
    }

    public void setTacOnLine(byte[] tacOnLine) {
        this.tacOnLine = tacOnLine;
    }

    public void setTargetPercentageForRandomSelection(Integer targetPercentageForRandomSelection) {
        this.targetPercentageForRandomSelection = targetPercentageForRandomSelection;
    }

    public void setTerminalFloorLimit(byte[] terminalFloorLimit) {
        this.terminalFloorLimit = terminalFloorLimit;
    }

    public void setThresholdValueForBiasedRandomSelection(byte[] thresholdValueForBiasedRandomSelection) {
        this.thresholdValueForBiasedRandomSelection = thresholdValueForBiasedRandomSelection;
    }
}
