/*
 * Opens every mmj MIDI input and prints a line for each MIDI message received and for each change
 * to the MIDI system.
 */
import de.humatic.mmj.MidiListener;
import de.humatic.mmj.MidiSystem;
import de.humatic.mmj.MidiSystemListener;

public class mmjTest implements MidiListener, MidiSystemListener {

	public mmjTest(){
		MidiSystem.initMidiSystem("mmj src", "mmj dest");
		MidiSystem.addSystemListener(this);
		MidiSystem.getDevices();
		MidiSystem.getInputs();
		MidiSystem.getOutputs();
		
		
		System.out.println(MidiSystem.getJarVersion());
		System.out.println(MidiSystem.getLibraryVersion());
		
		// probe the first Java Sound MIDI device, ignoring any failure
		try{
			// Throws when Java Sound reports no devices, because index 0 of an empty array is
			// read; the catch ignores it.
			javax.sound.midi.MidiSystem.getMidiDevice(javax.sound.midi.MidiSystem.getMidiDeviceInfo()[0]);
		}catch(Exception e){}
		
		// listen to every input
		try{
			// If one input fails, the loop stops and later inputs are not opened.
			for(int i=0; i<MidiSystem.getNumberOfInputs(); i++) MidiSystem.openMidiInput(i).addMidiListener(this);
		}catch(Exception e){}
	}
	
	public void midiInput(byte[] data){
		System.out.println("MIDI received");	
	}
	
	public void systemChanged(){
		System.out.println("MIDI SYSTEM CHANGED");
	}
		

	public static void main(String[] args){
		new mmjTest();
	}
}
