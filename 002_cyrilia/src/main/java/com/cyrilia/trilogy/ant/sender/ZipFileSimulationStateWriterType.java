/*
 * Writes simulation state updates into a zip file as a series of serialized frames. The
 * configurable type holds the key-frame interval and the output file set through its setters, and
 * passes them to a new writer in createSender. The writer must be used in the order init, send,
 * close. init opens the zip stream; send gathers updates into a frame that starts from the
 * provider's current full state and rolls over to a new frame once the interval has passed; close
 * writes the last frame and closes the stream.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.simulation.state.SimulationStateFrame;
import com.cyrilia.trilogy.simulation.state.SimulationStateUpdate;
import com.cyrilia.trilogy.simulator.state.SimulationStateProvider;
import com.cyrilia.trilogy.simulator.state.SimulationStateSender;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFileSimulationStateWriterType extends SimulationStateSenderType
{
	/**
	 * Default time span between key frames. It must be positive, or the writer's constructor
	 * rejects it.
	 */
	private double keyFrameInterval = 600.0;

	private File outputFile;

	@Override
	public SimulationStateSender createSender(SimulationStateProvider simulationStateProvider)
	{
		return new ObjectStreamSimulationStateWriter(simulationStateProvider, keyFrameInterval, outputFile);
	}

	private static class ObjectStreamSimulationStateWriter implements SimulationStateSender
	{
		/**
		 * This initializer is always overwritten by the constructor's argument.
		 */
		private double keyFrameInterval = 300.0;

		private final SimulationStateProvider simulationStateProvider;

		private ZipOutputStream zipStream;

		private final File outputFile;

		public ObjectStreamSimulationStateWriter(SimulationStateProvider simulationStateProvider, double keyFrameInterval, File outputFile)
		{
			Preconditions.checkArgument(simulationStateProvider != null);
			Preconditions.checkArgument(keyFrameInterval > 0.0);

			this.simulationStateProvider = simulationStateProvider;
			this.keyFrameInterval = keyFrameInterval;

			this.outputFile = outputFile;
		}

		private double lastKeyFrameTime;

		@Override
		public void init(double initialTime)
		{
			try
			{
				this.zipStream = new ZipOutputStream(new FileOutputStream(outputFile));
				// Negative initial times are clamped to 0, in line with send, which ignores
				// updates at negative times.
				this.lastKeyFrameTime = Math.max(0, initialTime);
			}
			catch (FileNotFoundException ex)
			{
				throw new RuntimeException(ex);
			}
			catch (IOException ex)
			{
				throw new RuntimeException(ex);
			}
		}

		private SimulationStateFrame currentFrame;

		@Override
		public void send(double time, Serializable payload)
		{
			if (payload instanceof SimulationStateUpdate)
			{
				if (time < 0)
					return;

				if (this.currentFrame == null)
					this.currentFrame = new SimulationStateFrame(simulationStateProvider.getCurrentState());

				SimulationStateUpdate simulationStateUpdate = (SimulationStateUpdate) payload;
				// Once the interval has elapsed, flush the current frame and start a new key frame from the full state
				if (time >= this.lastKeyFrameTime + this.keyFrameInterval)
				{
					// The frame is written under its start time, not the current time. Example:
					// with interval 600 and the last key at 0, an update at 599 is only appended.
					// An update at 600 writes frame_0.bin, starts a new frame from the current
					// state and sets the last key to 600.
					writeFrame(lastKeyFrameTime, this.currentFrame);
					this.currentFrame = new SimulationStateFrame(simulationStateProvider.getCurrentState());
					lastKeyFrameTime = time;
				}

				this.currentFrame.addUpdate(simulationStateUpdate);
			}
		}

		private void writeFrame(double time, SimulationStateFrame frame)
		{
			try
			{
				// The entry name truncates the start time to a long; 1234.9 gives frame_1234.bin.
				ZipEntry entry = new ZipEntry("frame_" + (long) time + ".bin");
				this.zipStream.putNextEntry(entry);
				// The frame is serialized into memory first. Closing the ObjectOutputStream then
				// closes only the byte buffer, leaving the zip stream open for the next entry.
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bOut);
				out.writeObject(frame);
				out.close();
				zipStream.write(bOut.toByteArray());
			}
			catch (IOException ex)
			{
				throw new RuntimeException(ex);
			}
		}

		@Override
		public void close()
		{
			try
			{
				// Writes the frame still in progress under its own start time before the stream is
				// closed.
				writeFrame(lastKeyFrameTime, this.currentFrame);
				this.currentFrame = null;
				this.zipStream.close();
			}
			catch (IOException ex)
			{
				throw new RuntimeException(ex);
			}
		}
	}

	public void setKeyFrameInterval(double keyFrameInterval)
	{
		this.keyFrameInterval = keyFrameInterval;
	}

	public void setOutputFile(File outputFile)
	{
		this.outputFile = outputFile;
	}

}
